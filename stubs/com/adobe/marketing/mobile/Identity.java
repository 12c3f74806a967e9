// Stand-in for the Adobe mobile SDK (analytics), which no registry serves: it lets the app run and sends nothing.
package com.adobe.marketing.mobile;

public class Identity {
    public static void registerExtension() throws InvalidInitException {
    }

    public static void syncIdentifier(String identifierType, String identifier, VisitorID.AuthenticationState state) {
    }
}
