/*
 * Shows a payment barcode screen. On each resume it asks the server for the user's payment
 * setting. The prepaid setting also fetches the prepaid card ID and balance before requesting a
 * settlement token, while the credit setting requests the token directly. The callbacks form a
 * chain in which each success starts the next request, and most failures hide the content and show
 * the same data-failure alert. A non-empty settlement ID is drawn as a barcode with a spaced
 * number and starts a countdown built from the server's remaining seconds. The request clients
 * come from onCreate and the view fields from onCreateView, so both must run before any callback
 * fires.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.payment;

import app.util.AppUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.payment.PaySettingRequest;
import app.payment.PrepaidRequest;
import app.payment.SettlementStatusRequest;
import app.cache.RequestParams;
import app.payment.result.PaymentMethod;
import app.payment.result.PaymentRestriction;
import app.payment.result.Settlement;
import app.payment.result.SettlementSummary;
import app.ui.listener.PaymentClickListener;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;
import app.payment.timer.PaymentCountDownTimer;
import shared.app.base.core.ui.widget.action.bar.ActionBarHelper;
import app.core.base.shared.ui.fragment.FragmentHost;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.webview.PaymentSettingsWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends MujiBaseFragment implements FragmentHost {

  /**
   * Built once in onCreate; the pay-setting and settlement clients share the UUID decrypted there,
   * while the prepaid client takes only the context.
   */
  public PaySettingRequest paymentMethodClient;
  public PrepaidRequest prepaidClient;
  public SettlementStatusRequest settlementClient;

  /**
   * Bound in onCreateView; setLoading and setContentVisible dereference these directly, so they
   * may only be called once the view has been inflated.
   */
  public View rootView;
  public TextView paymentMethod;
  public TextView descriptionLabel;
  public ConstraintLayout barcodeArea;
  public View barcodeLoading;
  public ImageView barcodeImage;
  public TextView barcodeNumber;
  public TextView timeLimitLabel;
  public TextView timeLimit;
  public TextView timeLimitDescription;

  /**
   * Overwritten by every barcode response, even one with an empty ID, and read by
   * showPaymentComplete to hand the ID to the completion screen.
   */
  public String settlementId;
  /**
   * Countdown for the barcode currently shown; each barcode success cancels the previous timer
   * before storing a new one.
   */
  public CountDownTimer countDownTimer;
  public Typeface typeface;

  /**
   * What the action-bar settings icon acts on (PaymentClickListener): this screen.
   */
  public static class PaymentActionBarHelper implements ActionBarHelper {
    public final PaymentFragment paymentFragment;

    public PaymentActionBarHelper(PaymentFragment paymentFragment) {
      this.paymentFragment = paymentFragment;
    }
  }

  /**
   * Receives the settlement-token response started by fetchBarcode. Loading is switched off first,
   * so both branches leave the window touchable; an empty ID hides the content without showing any
   * alert.
   */
  public ResponseCallback barcodeCallback = new ResponseCallback() {
    @Override
    public void onSuccess(JSONObject response) {
      AppUtils.log();
      toggleLoading(PaymentFragment.this, false);
      SettlementSummary settlement = new SettlementSummary(response);
      settlementId = settlement.settlementId;
      if (TextUtils.isEmpty(settlementId)) {
        setContentVisible(false);
      } else {
        int barcodeWidth = getResources().getDimensionPixelSize(R.dimen.payment_barcode_image_width);
        int barcodeHeight = getResources().getDimensionPixelSize(R.dimen.payment_barcode_image_height);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_barcode);
        int screenWidth = AppUtils.getDisplaySize(getContext()).x;
        // Example: screen 1080, barcode width 1000, margin 60 gives 1000 + 120 = 1120, which
        // exceeds 1080, so the bitmap is drawn 1080 - 120 = 960 wide.
        int horizontalMargins = margin * 2;
        // shrink the barcode when it would not fit the screen with its margins
        Bitmap bitmap = AppUtils.createBarcodeBitmap(settlementId,
            screenWidth < barcodeWidth + horizontalMargins ? screenWidth - horizontalMargins : barcodeWidth,
            barcodeHeight
        );

        String formattedNumber = formatSettlementId(settlementId);

        // The font is loaded from the app assets on every successful response and applied only to
        // the spaced barcode number.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "MUJI FONT Light.otf");
        barcodeNumber.setTypeface(typeface);
        barcodeNumber.setText(formattedNumber);

        // When no bitmap could be produced, the barcode loading indicator stays visible in place
        // of an image.
        if (bitmap == null) {
          barcodeLoading.setVisibility(View.VISIBLE);
        } else {
          barcodeLoading.setVisibility(View.GONE);
        }
        barcodeImage.setImageBitmap(bitmap);
        barcodeArea.setVisibility(View.VISIBLE);
        // The server gives remaining seconds; for example 300 becomes 300000 ms, ticking every
        // 1000 ms.
        long millisUntilFinished = settlement.expirationTimeLeft * 1000;
        // Cancelling first keeps a timer from an earlier fetch, such as one from a previous
        // resume, from running alongside the new one.
        cancelTimer();
        countDownTimer = new PaymentCountDownTimer(PaymentFragment.this, millisUntilFinished, 1000L);
        if (countDownTimer != null) {
          countDownTimer.start();
        }
        // Brightness is raised only once a barcode is shown; onPause asks for it to be reset.
        increaseBrightnessTemporarily();
      }
    }

    // The failure and error-code paths here and in the next three callbacks behave alike. Each
    // hides the content, drops the loading overlay so touches work again, and shows the generic
    // data-failure alert.
    @Override
    public void onFailure(String error) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onErrorCode(int statusCode) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }
  };

  /**
   * First link of the chain, started by onResume. Loading is switched off before branching, so
   * each branch that sends a further request turns it back on itself.
   */
  public ResponseCallback paymentMethodCallback = new ResponseCallback() {
    @Override
    public void onSuccess(JSONObject response) {
      AppUtils.log();
      PaymentRestriction restriction = new PaymentRestriction(response);
      toggleLoading(PaymentFragment.this, false);
      PaymentMethod method = restriction.paymentMethod;
      if (method != null) {
        // first constant pays by prepaid balance, second by credit card
        int ordinal = method.ordinal();
        // The prepaid branch goes through prepaidIdCallback before any barcode request. Any
        // constant other than the first two takes neither branch, so no further request is sent.
        if (ordinal == 0) {
          setLoading(true);
          prepaidClient.getPrepaidCardNo(prepaidIdCallback);
        } else if (ordinal == 1) {
          paymentMethod.setText(
              String.format("%s%s",
                  getString(R.string.payment_method_label),
                  getString(R.string.payment_method_credit)
              )
          );
          paymentMethod.setVisibility(View.VISIBLE);
          // Credit card needs no balance lookup, so the label is set and the settlement token is
          // requested at once.
          fetchBarcode(PaymentFragment.this);
        }
      } else {
        // A null method means no payment setting is registered. This shows a titled alert specific
        // to that case rather than the generic failure message.
        setContentVisible(false);
        showAlertDialogWithTitle(
            getString(R.string.payment_unregistered_payment_setting_title),
            getString(R.string.payment_unregistered_payment_setting_message)
        );
      }
    }

    @Override
    public void onFailure(String error) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onErrorCode(int statusCode) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }
  };

  /**
   * getString throws when prepaidID is absent, which sends control to the catch block. An empty
   * value means no card, so a balance of "0" is shown and the barcode fetched without a balance
   * request.
   */
  public ResponseCallback prepaidIdCallback = new ResponseCallback() {
    @Override
    public void onSuccess(JSONObject response) {
      AppUtils.log();
      toggleLoading(PaymentFragment.this, false);
      try {
        if (TextUtils.isEmpty(response.getString("prepaidID"))) {
          showPrepaidBalance(PaymentFragment.this, "0");
          fetchBarcode(PaymentFragment.this);
        } else {
          setLoading(true);
          prepaidClient.getPrepaidBalance(prepaidBalanceCallback);
        }
      } catch (JSONException e) {
        AppUtils.log();
        e.getLocalizedMessage();
        setContentVisible(false);
        showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
      }
    }

    @Override
    public void onFailure(String error) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onErrorCode(int statusCode) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

  };

  /**
   * getInt throws for a missing or non-numeric prepaidBalance, ending in the catch block with the
   * generic alert and hidden content.
   */
  public ResponseCallback prepaidBalanceCallback = new ResponseCallback() {
    @Override
    public void onSuccess(JSONObject response) {
      AppUtils.log();
      toggleLoading(PaymentFragment.this, false);
      try {
        int prepaidBalance = response.getInt("prepaidBalance");
        // Grouping follows LocaleConstants.JAPAN. Under a locale that groups with commas,
        // 12345 is shown as 12,345.
        String displayBalance = String.format(LocaleConstants.JAPAN, "%,d",
            prepaidBalance
        );
        showPrepaidBalance(PaymentFragment.this, displayBalance);
        // The barcode is requested only after the balance label is set, so the method line is
        // filled before the barcode appears.
        fetchBarcode(PaymentFragment.this);
      } catch (JSONException e) {
        AppUtils.log();
        e.getLocalizedMessage();
        setContentVisible(false);
        showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
      }
    }

    @Override
    public void onFailure(String error) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onErrorCode(int statusCode) {
      AppUtils.log();
      setContentVisible(false);
      setLoading(false);
      showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }
  };

  /**
   * Handles a settlement status response. Only the "complete" status moves on to the completion
   * screen; any other status, a failure or an error code only logs and leaves the screen as it is.
   */
  public ResponseCallback completionCallback = new ResponseCallback() {
    @Override
    public void onSuccess(JSONObject response) {
      AppUtils.log();

      Settlement completion = new Settlement(response);
      switch (completion.settlementStatus) {
        case "complete":
          showPaymentComplete(PaymentFragment.this);
          break;
      }
    }

    @Override
    public void onFailure(String error) {
      AppUtils.log();
    }

    @Override
    public void onErrorCode(int statusCode) {
      AppUtils.log();
    }
  };

  @Override
  public void initViews() {
    hideActionBarViews();
    setActionBarTitle(getString(R.string.payment_title));
    showBackButton();
    actionBarHelper = new PaymentActionBarHelper(this);
    ImageButton rightIconButton = (ImageButton) getActivity()
        .findViewById(R.id.actionbar_right_button);
    rightIconButton.setVisibility(View.VISIBLE);
    rightIconButton.setImageResource(R.drawable.icon_setting_toolbar_default);
    rightIconButton.setOnClickListener(new PaymentClickListener(PaymentFragment.this));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // An absent "payUUID" preference yields an empty string, which is still passed through the
    // cipher. The decrypted value is then given to both the pay-setting and settlement clients.
    RsaCipher cipher = AppUtils.getCipher();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    String uuid = sp.getString("payUUID", "");
    String payUuid = cipher
        .decrypt(uuid != null && !uuid.equals("") ? uuid : "");
    paymentMethodClient = new PaySettingRequest(getContext(), payUuid);
    prepaidClient = new PrepaidRequest(getContext());
    settlementClient = new SettlementStatusRequest(getContext(), payUuid);
  }

  @Override
  public void onResume() {
    setContentVisible(true);
    setLoading(true);
    paymentMethodClient.getPaySetting(paymentMethodCallback);
    super.onResume();
  }

  @Override
  public boolean onBackPressed() {
    AppUtils.log();
    paymentMethodClient.cancel();
    prepaidClient.cancel();
    settlementClient.cancel();
    setLoading(false);
    finishWithResult();

    return true;
  }

  /**
   * Static wrappers that take the fragment explicitly; the callbacks call them with
   * PaymentFragment.this.
   */
  public static void toggleLoading(PaymentFragment fragment, boolean show) {
    fragment.setLoading(show);
  }

  public static void toggleContent(PaymentFragment fragment, boolean show) {
    fragment.setContentVisible(show);
  }

  public static void finishPaymentFlow(PaymentFragment fragment) {
    fragment.finishWithResult();
  }

  /**
   * The balance string is inserted into the prepaid resource and appended directly after the
   * method label with no separator. The same format is used for the formatted amount and for the
   * literal "0".
   */
  public static void showPrepaidBalance(PaymentFragment fragment, String balance) {
    fragment.paymentMethod.setText(
        String.format(
            "%s%s",
            fragment.getString(R.string.payment_method_label),
            fragment.getString(R.string.payment_method_prepaid_balance, balance)
        )
    );
    fragment.paymentMethod.setVisibility(View.VISIBLE);
  }

  /**
   * Stops the countdown and any settlement request, then finishes the host activity. The result is
   * MainActivity.CardSetResult.SET with an empty intent.
   */
  public final void finishWithResult() {
    cancelTimer();
    settlementClient.cancel();
    Intent intent = new Intent();
    getActivity().setResult(MainActivity.CardSetResult.SET.getResult(), intent);
    getActivity().finish();
  }

  /**
   * The overlay visibility is set through rootView before the getView check, so rootView must
   * already exist. When the fragment has no view, the window touch flag is left unchanged.
   */
  public final void setLoading(boolean show) {
    rootView.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
    if (getView() == null) {
      return;
    }

    if (show) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    } else {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
  }

  /**
   * Toggles every section at once; the barcode image and number change together through
   * barcodeArea.
   */
  public final void setContentVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    descriptionLabel.setVisibility(visibility);
    barcodeArea.setVisibility(visibility);
    paymentMethod.setVisibility(visibility);
    timeLimitLabel.setVisibility(visibility);
    timeLimit.setVisibility(visibility);
    timeLimitDescription.setVisibility(visibility);
  }

  /**
   * Stops the countdown and settlement request before leaving. The settings web view opens in
   * ModalActivity, and onResume refetches everything when this screen returns.
   */
  public static void openPaymentSettings(PaymentFragment fragment) {
    fragment.cancelTimer();
    fragment.settlementClient.cancel();

    Intent intent = new Intent(fragment.getActivity(), ModalActivity.class);
    intent.putExtra("fragmentClass", PaymentSettingsWebViewFragment.class);
    fragment.startActivity(intent);
  }

  /**
   * Adds the settlement client's device UUID to the common auth parameters. It then posts to the
   * settlement-token endpoint on the corporate domain, and the reply goes to barcodeCallback.
   */
  public static void fetchBarcode(PaymentFragment fragment) {
    fragment.setLoading(true);
    SettlementStatusRequest client = fragment.settlementClient;
    ResponseCallback callback = fragment.barcodeCallback;
    RequestParams params = AuthParams.buildCommonParams(client.context);
    String uuid = client.deviceUuid;
    params.map.put("UUID", uuid);
    client.execute(AppUtils.buildUrl(client.context.getString(R.string.url_corporate_domain),
        client.context.getString(R.string.api_get_settlement_token)), callback, params, false);
  }

  /**
   * Does nothing until the first barcode success creates a timer. The reference is kept after
   * cancelling, so later calls cancel the same timer again.
   */
  public final void cancelTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  /**
   * Stops the countdown and settlement requests so neither fires after the switch. The last
   * settlement ID is then passed under "settlementId" to the completion fragment that replaces
   * this content.
   */
  public static void showPaymentComplete(PaymentFragment fragment) {
    fragment.cancelTimer();
    fragment.settlementClient.cancel();
    Fragment completeFragment = new PaymentCompleteFragment();
    Bundle args = new Bundle();
    args.putString("settlementId", fragment.settlementId);
    completeFragment.setArguments(args);
    fragment.replaceContentFragment(completeFragment);
  }


  /**
   * <p>format settlement id for display, separating every four characters with a space.
   *
   * @param settlementId raw settlement id.
   * @return formatted settlement id.
   */
  private String formatSettlementId(String settlementId) {
    // Example: "1234567890123456" becomes "1234 5678 9012 3456", and "123456" becomes "1234 56".
    final StringBuilder builder = new StringBuilder();

    int cursor = 0;
    for (int i = 0; i < settlementId.length(); i++) {
      final char c = settlementId.charAt(i);
      builder.append(c);

      cursor++;

      // The length check stops a trailing space when the length is a multiple of four, so
      // "12345678" gives "1234 5678".
      if (cursor % 4 == 0 && cursor != (settlementId.length())) {
        builder.append(" ");
      }
    }

    String display = builder.toString();
    AppUtils.log();
    return display;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflated without attaching to the container; the view fields used by the callbacks are bound
    // right after.
    rootView = inflater.inflate(R.layout.fragment_payment, container, false);

    descriptionLabel = rootView.findViewById(R.id.payment_description_label);
    barcodeArea = rootView.findViewById(R.id.payment_barcode_area);
    barcodeLoading = rootView.findViewById(R.id.barcode_loading);
    barcodeImage = rootView.findViewById(R.id.barcode_image);
    barcodeNumber = rootView.findViewById(R.id.barcode_number);
    paymentMethod = rootView.findViewById(R.id.payment_method);
    timeLimitLabel = rootView.findViewById(R.id.payment_time_limit_label);
    timeLimit = rootView.findViewById(R.id.payment_time_limit);
    timeLimitDescription = rootView.findViewById(R.id.payment_time_limit_description);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    cancelTimer();
    settlementClient.cancel();
  }

  @Override
  public void onPause() {
    super.onPause();
    resetBrightnessLater();
    cancelTimer();
  }

  @Override
  public void onStop() {
    super.onStop();
    cancelTimer();
  }
}
