// Stand-in for the Adobe mobile SDK (analytics), which no registry serves: it lets the app run and sends nothing.
package com.adobe.marketing.mobile;

public class UserProfile {
    public static void registerExtension() throws InvalidInitException {
    }
}
