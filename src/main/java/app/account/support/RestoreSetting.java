/*
 * Lists seven linkable account sources, each with a name string; only NetStore's name differs from
 * its constant name, and only in case.
 */
package app.account.support;

public enum RestoreSetting {
     NetStore("Netstore"),
     MUJICard("MUJICard"),
     Line("Line"),
     Facebook("Facebook"),
     Twitter("Twitter"),
     Apple("Apple"),
     Google("Google");

    public String restoreSettingName;

    RestoreSetting(String restore) {
         this.restoreSettingName = restore;
    }

    public String getRestoreSettingName() {
        return restoreSettingName;
    }
}
