/*
 * Handles the result of an OkHttp request made through an HttpTask. For a 2xx response it checks
 * the body against an HMAC-SHA256 signature sent in a response header, then reports the result to
 * a StringCallback. Each listener call is posted through the given Handler, so onSuccess and
 * onError run on the handler's thread, not on OkHttp's worker thread. If the host task's call was
 * cancelled, nothing is reported. The HMAC key is the saved app_auth_key preference, or a bundled
 * salt string when none is saved, joined with the app_auth_key field of the request's form body.
 */
package app.cache;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.velnebex.passport.android.my.R;

public class AuthCallback implements Callback {
  public final HttpTask host;
  public final Handler handler;
  public final StringCallback listener;
  public final Context context;

  @Override
  public void onFailure(Call call, IOException e) {
    // This checks the call held by the host task, not the call argument; once that call is
    // cancelled, the listener hears nothing.
    if (host.call.isCanceled()) {
      return;
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onError(new Exception(context.getString(R.string.network_error)));
        }
      }
    });
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (host.call.isCanceled()) {
      return;
    }
    // The body is read here on the worker thread, because an OkHttp body can be consumed only
    // once; the code and body are captured for the posted runnable.
    final int code = response.code();
    if (response.isSuccessful()) {
      final String body = response.body().string();
      HttpUrl requestUrl = call.request().url();
      URL url;
      try {
        url = new URL(requestUrl.toString());
      } catch (MalformedURLException e) {
        throw new RuntimeException(e);
      }
      // The request URL as a string is matched by exact equality, query included, against the
      // excluded URLs below.
      final String key = url.toString();
      // レスポンスヘッダ署名
      final String signature = response.header("X-Muji-App-Signature");
      // 認証キー
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String authKey = "";
      String savedKey = prefs.getString("app_auth_key", "");
      // The ternary maps null and empty to empty, so the first branch runs only when a non-empty
      // key is saved, and it re-reads that same key; with none saved, the first_salt resource is
      // used as the key prefix.
      if (!(savedKey == null || savedKey.equals("") ? "" : savedKey).isEmpty()) {
        String currentKey =
            PreferenceManager.getDefaultSharedPreferences(context).getString("app_auth_key", "");
        if (currentKey != null && !currentKey.equals("")) {
          authKey = currentKey;
        }
      } else {
        authKey = context.getString(R.string.first_salt);
      }
      // APIキー
      FormBody formBody = (FormBody) call.request().body();
      String apiKey = null;
      if (formBody != null) {
        for (int i = 0; i < formBody.size(); i++) {
          if ("app_auth_key".equals(formBody.encodedName(i))) {
            apiKey = formBody.encodedValue(i);
          }
        }
      }

      // 署名検証の対象外とするURL
      boolean isExcluded = false;
      // Three URLs built from resource strings skip signature checking when the request URL equals
      // one of them exactly.
      for (String excludedUrl : Arrays.asList(
          context.getString(R.string.third_party_api_line_profile),
          AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
              context.getString(R.string.api_get_general_list)),
          AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
              context.getString(R.string.api_get_shopping_page_info)))) {
        if (excludedUrl.equals(key)) {
          isExcluded = true;
          break;
        }
      }

      // If the URL is not excluded and the request carried no app_auth_key field, verified stays
      // false and the response ends in onError.
      boolean verified = false;
      if (isExcluded) {
        AppUtils.log();
        AppUtils.log();
        verified = true;
      } else if (apiKey != null) {
        String hmac = null;
        try {
          Mac mac = Mac.getInstance("HmacSHA256");
          // The key bytes are the UTF-8 of authKey followed by apiKey, so prefix "k" and field "a"
          // give the key "ka"; the body is hashed with the platform default charset, which is
          // UTF-8 on Android.
          mac.init(new SecretKeySpec((authKey + apiKey).getBytes(StandardCharsets.UTF_8),
              mac.getAlgorithm()));
          byte[] hash = mac.doFinal(body.getBytes());
          StringBuilder sb = new StringBuilder(hash.length * 2);
          for (byte b : hash) {
            // Each byte becomes two lowercase hex digits, so the 32-byte MAC yields 64 characters;
            // the comparison with the header is case-sensitive.
            sb.append(String.format("%02x", b & 0xff));
          }
          hmac = sb.toString();
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        } catch (InvalidKeyException e) {
          e.printStackTrace();
        }
        // A missing header, or a MAC that could not be computed, leaves verified false.
        if (!TextUtils.isEmpty(hmac) && !TextUtils.isEmpty(signature)) {
          verified = hmac.equals(signature);
        }
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
      }

      final boolean isSuccess = verified;

      handler.post(new Runnable() {
        @Override
        public void run() {
          // In every branch a null listener means nothing is reported.
          if (!isSuccess) { // HMACに失敗
            if (listener != null) {
              listener.onError(new Exception("HMAC検証が失敗しました。"));
              return;
            }
          }
          // isSuccessful covers codes 200–299, so for a verified response this check passes and
          // the body goes to onSuccess.
          if (code < 400) {
            if (listener != null) {
              listener.onSuccess(body);
              return;
            }
          }
          if (listener != null) {
            listener.onError(new ImageLoadException(code, body));
          }
        }
      });
    } else {
      // Non-2xx responses skip verification; the error body, or the read failure's message, goes
      // to onError along with the status code.
      String text;
      try {
        text = response.body().string();
      } catch (IOException e) {
        text = e.getLocalizedMessage();
      }
      final String errorBody = text;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onError(new ImageLoadException(code, errorBody));
          }
        }
      });
    }
  }

  /**
   * The handler chooses which thread gets listener calls; listener may be null.
   */
  public AuthCallback(HttpTask host, Handler handler, StringCallback listener, Context context) {
    this.host = host;
    this.handler = handler;
    this.listener = listener;
    this.context = context;
  }
}
