/*
 * Shows the barcode the user presents to charge prepaid balance, and limits how long the screen
 * stays open. On view creation it requests the card number and draws it as a barcode with the
 * digits grouped in fours. It then requests and shows the current balance and raises screen
 * brightness. A countdown timer, built from a configured number of minutes and ticking every two
 * seconds, starts alongside. exitCharge, navigateToComplete and onDetach each cancel that timer
 * together with the pending requests on prepaidApi.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;


import app.api.request.ResponseCallback;
import app.payment.PrepaidRequest;
import app.payment.result.PaymentCompletion;
import app.veldavel.settlement.PrepaidChargeCountDownTimer;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import app.core.base.shared.ui.fragment.FragmentHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidChargeFragment extends MujiBaseFragment implements FragmentHost {

    // api
    public PrepaidRequest prepaidApi;

    public TextView prepaidBalanceText;

    // UI
    public View rootView;
    public ConstraintLayout barcodeArea;
    public View barcodeLoading;
    public ImageView barcodeImage;
    public TextView barcodeNumber;
    /**
     * Set in showBarcode from a font asset each time a barcode is shown.
     */
    public Typeface barcodeTypeface;

    /**
     * Created and started in onViewCreated; it stays null before that, which is why cancelTimer
     * checks for null.
     */
    public CountDownTimer expiryTimer;

    // ---------------------------------------
    // override methods
    // ---------------------------------------
    public PrepaidChargeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared by the card number and balance calls; onBackPressed, navigateToComplete,
        // exitCharge and onDetach all call cancel() on it.
        prepaidApi = new PrepaidRequest(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate layout
        rootView = inflater.inflate(R.layout.fragment_prepaid_charge, container, false);

        barcodeArea = rootView.findViewById(R.id.payment_barcode_area);
        barcodeLoading = rootView.findViewById(R.id.barcode_loading);
        barcodeImage = rootView.findViewById(R.id.barcode_image);
        barcodeNumber = rootView.findViewById(R.id.barcode_number);
        prepaidBalanceText = rootView.findViewById(R.id.payment_prepaid_balance);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading stays on until barcodeCallback responds; on success it is turned off, then on
        // again for the balance request.
        setLoading(true);
        prepaidApi.getPrepaidCardNo(barcodeCallback);

        // The deadline is now plus the configured minutes; for example, a value of 10 gives a
        // timer just under 600000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, getResources().getInteger(R.integer.prepaid_charge_limit_time));
        Date date = calendar.getTime();
        // Formatting to whole seconds and parsing back drops the milliseconds, so the deadline is
        // rounded down and the duration is up to 999 ms shorter than the configured minutes.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateStr = outputFormat.format(date);
        // Stays 0 if parsing fails or the deadline is not after the current time, so in those
        // cases the timer starts with no time left.
        long distanceTime = 0;
        try {
            Date limitTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateStr);
            Date now = new Date();
            distanceTime = limitTime.getTime() > now.getTime() ? limitTime.getTime() - now.getTime() : 0;
        } catch (ParseException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        // The timer receives this fragment, the computed duration in ms, and a tick interval of 2
        // * 1000 = 2000 ms.
        expiryTimer = new PrepaidChargeCountDownTimer(this, distanceTime, 2 * 1000);
        expiryTimer.start();
    }

    /**
     * Moves to the complete screen only when chargeStatus equals "complete" (null-safe, since the
     * literal is the receiver) and completionPageView is null. Failure and error codes are only
     * logged.
     */
    public ResponseCallback completeCallback = new ResponseCallback() {
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
        }

        @Override
        public void onSuccess(JSONObject response) {
            PaymentCompletion paymentCompletion = new PaymentCompletion(response);
            if ("complete".equals(paymentCompletion.chargeStatus)) {
                if (paymentCompletion.completionPageView == null) {
                    navigateToComplete(PrepaidChargeFragment.this);
                }
            }
        }

        @Override
        public void onErrorCode(int errorCodeValue) {
            AppUtils.log();
        }
    };

    @Override
    public boolean onBackPressed() {
        AppUtils.log();

        // Cancels pending requests and clears the no-touch flag before exitCharge, which also
        // stops the timer and finishes the activity.
        prepaidApi.cancel();
        setLoading(false);
        exitCharge();

        return true;
    }

    /**
     * Handles the card number reply. On failure or an error code, loading ends and an error dialog
     * is shown, and no balance request follows.
     */
    public ResponseCallback barcodeCallback = new ResponseCallback() {
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setLoading(false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            // Loading is cleared before parsing, so a missing field or an empty code doesn't leave
            // the window blocked.
            updateLoading(PrepaidChargeFragment.this, false);
            try {
                // getString throws JSONException when prepaidID is absent, which reaches the catch
                // below and shows the error dialog. An empty code shows nothing and skips the
                // balance request.
                String code = response.getString("prepaidID");
                if (!TextUtils.isEmpty(code)){
                    int width = getResources()
                            .getDimensionPixelSize(R.dimen.payment_barcode_image_width);
                    int height = getResources()
                            .getDimensionPixelSize(R.dimen.payment_barcode_image_height);

                    int barcodePadding = getResources().getDimensionPixelSize(R.dimen.margin_barcode);
                    int screenWidth = AppUtils.getDisplaySize(getContext()).x;
                    // Narrows the barcode to fit the screen minus padding on both sides. For
                    // example, width 600, padding 20 and screen 620: since 620 < 640, width
                    // becomes 580. If it already fits, the dimension width is kept.
                    width = screenWidth < width + barcodePadding * 2 ? screenWidth - barcodePadding * 2 : width;

                    Bitmap barcodeImg = AppUtils.createBarcodeBitmap(code, width, height);

                    // insert a space after every 4 digits
                    StringBuilder formattedNumber = new StringBuilder();
                    // Groups the digits in fours with no trailing space; for example "1234567890"
                    // becomes "1234 5678 90" and "12345678" becomes "1234 5678".
                    for (int i = 0; i < code.length(); i++) {
                        formattedNumber.append(code.charAt(i));
                        if ((i + 1) % 4 == 0 && i + 1 != code.length()) {
                            formattedNumber.append(" ");
                        }
                    }

                    AppUtils.log();
                    showBarcode(PrepaidChargeFragment.this, barcodeImg, formattedNumber.toString());

                    // The balance is requested only after the barcode is on screen, so the two
                    // requests on prepaidApi run one after the other.
                    setLoading(true);
                    prepaidApi.getPrepaidBalance(balanceCallback);
                }
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
            }
        }

        @Override
        public void onErrorCode(int errorCodeValue) {
            AppUtils.log();
            setLoading(false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }
    };

    /**
     * Handles the balance reply. Failure and an error code both end loading, show an error dialog
     * and show "--" as the balance.
     */
    public ResponseCallback balanceCallback = new ResponseCallback() {
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            updateLoading(PrepaidChargeFragment.this, false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
            showBalance(PrepaidChargeFragment.this, true, "--");
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            updateLoading(PrepaidChargeFragment.this, false);

            int prepaidBalance = 0;
            try {
                // getInt throws JSONException when prepaidBalance is missing or not numeric; the
                // catch only logs, so the balance view is not updated and brightness is not
                // raised.
                prepaidBalance = response.getInt("prepaidBalance");
                // For example, 12345 becomes "12,345" with the JAPAN locale constant.
                String prepaidString = String.format(LocaleConstants.JAPAN, "%,d", prepaidBalance);
                showBalance(PrepaidChargeFragment.this, true, prepaidString);
                // Brightness is raised only after a balance is shown; onPause then calls
                // resetBrightnessLater.
                increaseBrightnessTemporarily();
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }

        @Override
        public void onErrorCode(int errorCodeValue) {
            AppUtils.log();
            updateLoading(PrepaidChargeFragment.this, false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
            showBalance(PrepaidChargeFragment.this, true, "--");
        }
    };

    // ---------------------------------------
    // callbacks
    // ---------------------------------------
    public static void onTimeout(PrepaidChargeFragment fragment) {
        // Delegates to exitCharge, which cancels the timer and requests and finishes the activity;
        // unlike onBackPressed, it does not clear the no-touch flag first.
        fragment.exitCharge();
    }

    // ---------------------------------------
    // inner methods
    // ---------------------------------------
    public static void navigateToComplete(PrepaidChargeFragment fragment) {
        // The timer and pending requests are stopped before the swap, so neither can act on this
        // fragment once the complete fragment replaces it.
        fragment.cancelTimer();
        fragment.prepaidApi.cancel();
        fragment.replaceContentFragment(new PrepaidChargeCompleteFragment());
    }

    public final void exitCharge() {
        cancelTimer();
        prepaidApi.cancel();

        Intent intent = new Intent();
        // Same SET result and empty intent as PrepaidChargeCompleteFragment.finishWithResult.
        getActivity().setResult(MainActivity.CardSetResult.SET.getResult(), intent);
        getActivity().finish();
    }

    public final void cancelTimer() {
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }

    /**
     * バーコードのイメージと番号を表示する
     *
     * @param image
     * @param number
     */
    public static void showBarcode(PrepaidChargeFragment fragment, Bitmap image, String number) {
        // バーコード用の数字部分
        fragment.barcodeTypeface =
                Typeface.createFromAsset(fragment.getActivity().getAssets(), "MUJI FONT Light.otf");
        // The typeface is loaded from assets anew on each call and kept in barcodeTypeface before
        // being applied.
        fragment.barcodeNumber.setTypeface(fragment.barcodeTypeface);
        fragment.barcodeNumber.setText(number);

        // バーコードエリアを表示する
        if (fragment.barcodeImage == null) {
            fragment.barcodeLoading.setVisibility(View.VISIBLE);
        }
        fragment.barcodeImage.setImageBitmap(image);
        // The barcode area becomes visible only here, after the image and number are set.
        fragment.barcodeArea.setVisibility(View.VISIBLE);
    }

    /**
     * プリペイド残高関連表示の切り替え
     *
     * @param isShow
     * @param balance
     */
    public static void showBalance(PrepaidChargeFragment fragment, boolean isShow, String balance) {
        // Every caller in this class passes true; false would hide the balance text.
        if (isShow) {
            fragment.prepaidBalanceText.setText(fragment.getString(R.string.membership_card_prepaid_balance, balance));
            fragment.prepaidBalanceText.setVisibility(View.VISIBLE);
        } else {
            fragment.prepaidBalanceText.setVisibility(View.GONE);
        }
    }

    public static void updateLoading(PrepaidChargeFragment fragment, boolean state) {
        fragment.setLoading(state);
    }

    public final void setLoading(final boolean active) {
        // Same overlay and FLAG_NOT_TOUCHABLE toggle as the complete screen; when getView() is
        // null, only the overlay changes.
        rootView.findViewById(R.id.loading).setVisibility(active ? View.VISIBLE : View.GONE);
        if (getView() == null) {
            return;
        }
        if (active) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    // ---------------------------------------
    // implements
    // ---------------------------------------
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.prepaid_charge_title));
        showBackButton();
    }

    public void showErrorDialog(String message) {
        AlertDialogFragment
                .createWithMessage(message)
                .display(getFragmentManager());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the timer and requests when the fragment leaves its activity, so they don't keep
        // running against a detached fragment.
        cancelTimer();
        prepaidApi.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The brightness that balanceCallback raised gets resetBrightnessLater on every pause.
        resetBrightnessLater();
    }
}
