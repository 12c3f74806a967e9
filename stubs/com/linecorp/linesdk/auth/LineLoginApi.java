// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): builds the LINE login intent and reads
// the login result back from the result intent (extra "line_login_result").
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    static final String EXTRA_RESULT = "line_login_result";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        LineLoginResult result = intent == null ? null : (LineLoginResult) intent.getSerializableExtra(EXTRA_RESULT);
        return result != null ? result : new LineLoginResult.Builder().responseCode(LineApiResponseCode.INTERNAL_ERROR).build();
    }
}
