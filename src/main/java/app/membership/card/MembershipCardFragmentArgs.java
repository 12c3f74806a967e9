/*
 * Holds the membership card screen's navigation arguments in a raw map, with the string under the
 * key "target" as its one value. Equality, hashing and text form all go through that value.
 */
package app.membership.card;

import java.util.HashMap;

public class MembershipCardFragmentArgs {
    public final HashMap arguments = new HashMap();

    public String getTarget() {
        // Anything stored under "target" must be a String, or this cast throws ClassCastException.
        return (String) this.arguments.get("target");
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || MembershipCardFragmentArgs.class != object.getClass()) {
            return false;
        }
        MembershipCardFragmentArgs that = (MembershipCardFragmentArgs) object;
        // Presence of the key is compared apart from its value, so args with "target" mapped to
        // null differ from args with no key at all, even though both hash the same.
        if (arguments.containsKey("target") != that.arguments.containsKey("target")) {
            return false;
        }
        if (getTarget() != null ? !getTarget().equals(that.getTarget()) : that.getTarget() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // A null target gives 31 * 1 + 0 = 31.
        result = 31 * result + (getTarget() != null ? getTarget().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MembershipCardFragmentArgs{"
                + "target=" + getTarget()
                + "}";
    }
}
