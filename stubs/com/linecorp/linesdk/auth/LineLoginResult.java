// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the result of a LINE login, as the
// login screen returns it in its result intent.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.io.Serializable;

/**
 * Serializable in this stub, read back through getSerializableExtra; the SDK's LineLoginResult is
 * Parcelable and also carries error data, a nonce and friendship status.
 */
public class LineLoginResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;

    LineLoginResult(Builder builder) {
        this.responseCode = builder.responseCode;
        this.lineProfile = builder.lineProfile;
        this.lineCredential = builder.lineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public static class Builder {
        LineApiResponseCode responseCode = LineApiResponseCode.INTERNAL_ERROR;
        LineProfile lineProfile;
        LineCredential lineCredential;

        public Builder responseCode(LineApiResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder lineProfile(LineProfile lineProfile) {
            this.lineProfile = lineProfile;
            return this;
        }

        public Builder lineCredential(LineCredential lineCredential) {
            this.lineCredential = lineCredential;
            return this;
        }

        public LineLoginResult build() {
            return new LineLoginResult(this);
        }
    }
}
