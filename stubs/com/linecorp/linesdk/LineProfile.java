// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the LINE user's profile of a login result.
package com.linecorp.linesdk;

import android.net.Uri;

import java.io.Serializable;

public class LineProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String userId;
    private final String displayName;
    private final String pictureUrl;

    /**
     * statusMessage is dropped here, with no getter, unlike the LINE SDK's getStatusMessage().
     */
    public LineProfile(String userId, String displayName, Uri pictureUrl, String statusMessage) {
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl == null ? null : pictureUrl.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        return pictureUrl == null ? null : Uri.parse(pictureUrl);
    }
}
