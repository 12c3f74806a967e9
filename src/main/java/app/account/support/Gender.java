/*
 * Lists three gender values, each with a display name identical to its constant name.
 */
package app.account.support;

public enum Gender {
     Male("Male"),
     Female("Female"),
     Unknown("Unknown");

    public String genderName;

    Gender(String gender) {
         this.genderName = gender;
    }

    public String getGenderName() {
        return genderName;
    }
}
