/*
 * Runs LINE Login through the LINE SDK and returns the user's profile to the caller as result
 * extras. onCreate starts the SDK login screen once with request code 100, and onActivityResult
 * branches on the SDK response. On success in RESTORE mode it first calls a profile API with the
 * LINE access token and finishes from the API listener; other modes finish straight away. Cancel
 * finishes with RESULT_CANCELED and errors with result code 1. finishWithProfile builds the final
 * intent, where mid is filled only when the profile API answered.
 */
package net.velnebex.passport.android;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;

import app.api.request.ApiHost;
import app.api.request.LineLoginResponseHandler;
import app.cache.AuthCallback;
import app.cache.HttpTask;
import app.model.LineProfile2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.client.core.base.BaseActivity;
import net.velnebex.passport.android.my.R;

import okhttp3.Headers;

/** LINE SDK Activity */
public class LineLoginActivity extends BaseActivity {

    /**
     * Request code for the SDK login activity; onActivityResult ignores results with any other
     * code.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Set from the "loginType" intent extra in onCreate; only RESTORE triggers the profile API
     * call, and any other value, including null, takes the direct finish path.
     */
    public LoginType loginType;

    public enum LoginType {
        RESTORE,
        LINK
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK login is launched only on first creation, so recreation does not open a second
        // login screen.
        if (savedInstanceState == null) {

            try {
                Intent intent = getIntent();
                loginType = (LoginType)intent.getSerializableExtra("loginType");
                // The LINE channel id is stored as an integer resource and turned into its decimal
                // string form for the SDK.
                String channelId = String.valueOf(getResources().getInteger(R.integer.line_channel_id));
                Context context = getApplicationContext();
                List<Scope> scopes = Collections.<Scope>emptyList();

                int requestCode = REQUEST_CODE;

                Intent loginIntent = LineLoginApi.getLoginIntent(context, channelId,
                        new LineAuthenticationParams.Builder().scopes(scopes).build());
                startActivityForResult(loginIntent, requestCode);
            } catch (Exception e) {
                // A failure while building or starting the login intent is only logged, leaving
                // this activity open with no result set.
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            // 0: 成功、1: キャンセル、それ以外: エラー
            switch (LineLoginApi.getLoginResultFromIntent(data).getResponseCode().ordinal()) {
                case 0: {
                    // 連携完了 or 引き継ぎAPI実行
                    if (loginType == LoginType.RESTORE) {
                        // 利用者情報引継ぎ
                        ApiHost apiHost = new ApiHost(this.getApplicationContext());
                        // The listener decides the final RESTORE result: onSuccess finishes with
                        // the API profile, onFailure returns result code 1 with the SDK data.
                        ApiHost.LoginListener listener = new ApiHost.LoginListener() {
                            @Override
                            public void onSuccess(LineProfile2 profile) {
                                // The LINE mid from the profile API travels with the SDK profile.
                                deliverProfile(LineLoginActivity.this, data, profile);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                setResult(1, data);
                                finish();
                            }
                        };

                        // The access token comes from the credential in the same SDK result;
                        // lineAccessToken stays null when the result carries none.
                        LineCredential lineCredential = LineLoginApi.getLoginResultFromIntent(data).getLineCredential();

                        String lineAccessToken = null;
                        if (lineCredential != null) {
                            lineAccessToken = lineCredential.getAccessToken().getTokenString();
                        }

                        // X-Line-ChannelToken付きでLINE API呼び出し
                        HttpTask invoker = new HttpTask();
                        // The profile endpoint comes from the third_party_api_line_profile string
                        // resource.
                        String url = apiHost.context.getString(R.string.third_party_api_line_profile);
                        url = AppUtils.buildUrl(url, null);
                        Headers.Builder bulder = new Headers.Builder();

                        bulder.add("X-Line-ChannelToken", lineAccessToken);
                        Headers headers = bulder.build();
                        Context context = apiHost.context;
                        LineLoginResponseHandler callback = new LineLoginResponseHandler(apiHost, listener);
                        Throwable error;
                        // Both failures before sending, no network or an IllegalArgumentException
                        // from createCall, fall through to callback.onError with the error built
                        // here.
                        if (!invoker.isNetworkAvailable(context)) {
                            error = new Exception(context.getString(R.string.network_error));
                        } else {
                            try {
                                invoker.call = AppUtils.createCall(url, 10, headers);
                                Handler handler = new Handler(Looper.getMainLooper());
                                invoker.call.enqueue(new AuthCallback(invoker, handler, callback, context));
                                // Returning here skips the onError call below; the outcome is
                                // handed to AuthCallback, which is given a handler bound to the
                                // main looper.
                                return;
                            } catch (IllegalArgumentException e) {
                                error = e;
                                AppUtils.log();
                                error.getLocalizedMessage();
                            }
                        }
                        callback.onError(error);
                    }
                    else {
                        // APIを通さずに終了する
                        finishWithProfile(data, null);
                    }
                    break;
                }
                case 1: {
                    // Cancel returns RESULT_CANCELED with no intent, unlike the error path below,
                    // which passes the SDK data back.
                    setResult(Activity.RESULT_CANCELED);
                    // ユーザが同意をキャンセル
                    finish();
                    break;
                }
                default: {
                    // Result code 1 equals Activity.RESULT_FIRST_USER; the caller receives the SDK
                    // result intent as data.
                    setResult(1, data);
                    // エラー処理
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * LINE認証profileを結果に設定して終了する
     */
    public final void finishWithProfile(Intent data, LineProfile2 loginProfile) {
        // With no result intent there is nothing to read, so no result is set and the activity is
        // not finished here.
        if (data == null) {
            return;
        }

        Intent intent = new Intent();
        // User id, picture and name come from the SDK profile in the login result, not from the
        // profile API.
        LineProfile profile = LineLoginApi.getLoginResultFromIntent(data).getLineProfile();

        String profileId = profile.getUserId();

        Uri profileUri = profile.getPictureUrl();
        String profileImgUrl = null;
        if (profileUri != null) {
            profileImgUrl = profileUri.toString();
        }
        String profileName = profile.getDisplayName();

        intent.putExtra("userId", profileId);
        intent.putExtra("imgUrl", profileImgUrl);
        intent.putExtra("nickname", profileName);
        // mid stays null on the non-RESTORE path, where loginProfile is passed as null.
        String mid = null;
        if (loginProfile != null) {
            mid = loginProfile.lineMid;
        }
        intent.putExtra("mid", mid);

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public static void deliverProfile(LineLoginActivity activity, Intent intent, LineProfile2 profile) {
        activity.finishWithProfile(intent, profile);
    }
}
