// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the credential of a LINE login.
package com.linecorp.linesdk;

import java.io.Serializable;
import java.util.List;

public class LineCredential implements Serializable {
    private static final long serialVersionUID = 1L;
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken, List<Scope> scopes) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
