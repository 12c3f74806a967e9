/*
 * Holds the my-shop tab's navigation arguments in a raw map, with the string under "target" as its
 * one value. Equality, hashing and text form all go through that value.
 */
package app.myshop.detail;

import java.util.HashMap;

public class MyShopTabFragmentArgs {
    public final HashMap arguments = new HashMap();

    public String getTarget() {
        // A non-String value stored under "target" makes this cast throw ClassCastException.
        return (String) this.arguments.get("target");
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || MyShopTabFragmentArgs.class != object.getClass()) {
            return false;
        }
        MyShopTabFragmentArgs that = (MyShopTabFragmentArgs) object;
        // Key presence is checked before value, so "target" mapped to null is unequal to no
        // "target" key at all.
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
        // A null target hashes to 31 * 1 + 0 = 31.
        result = 31 * result + (getTarget() != null ? getTarget().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MyShopTabFragmentArgs{"
                + "target=" + getTarget()
                + "}";
    }
}
