// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the access token of a LINE login.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineAccessToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String tokenString;

    public LineAccessToken(String tokenString, long expiresInMillis, long issuedClientTimeMillis) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
