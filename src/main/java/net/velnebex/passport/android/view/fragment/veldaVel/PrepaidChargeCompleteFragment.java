/*
 * Shows the result screen after a prepaid charge. On view creation it requests the charge status,
 * then fills in the time, charged amount and balance from the reply and plays a completion sound.
 * It also sends a charge-done notice whose reply is only logged. While the status request runs, a
 * loading overlay and a no-touch window flag block input. The complete button and the back press
 * both end the hosting activity with the SET result.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;


import app.api.request.ResponseCallback;

import app.api.auth.AuthParams;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import app.payment.PrepaidRequest;
import app.payment.result.PaymentCompletion;
import app.cache.RequestParams;
import app.core.base.shared.ui.fragment.FragmentHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class PrepaidChargeCompleteFragment extends MujiBaseFragment implements FragmentHost {

    // api
    public PrepaidRequest prepaidApi;

    // UI
    public View rootView;
    /**
     * Single-stream pool built in onCreate and released in onDestroy; balanceCallback plays the
     * completion sound on it once the status reply succeeds.
     */
    public SoundPool soundPool;
    /**
     * Id returned by SoundPool.load for the raw charge sound; it only has meaning for soundPool.
     */
    public int completeSoundId;

    public MaterialButton completeButton;

    // ---------------------------------------
    // override methods
    // ---------------------------------------
    public PrepaidChargeCompleteFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This one request object serves both calls in onViewCreated, and onBackPressed cancels
        // it.
        prepaidApi = new PrepaidRequest(getContext());

        // Short UI-feedback audio attributes; together with setMaxStreams(1), at most one sound
        // plays at a time.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();
        // Loading starts in onCreate, before any request is made, so it has the whole status round
        // trip to finish before play is called.
        completeSoundId = soundPool.load(getContext(), R.raw.charge, 1);
    }

    @Override
    public void onDestroy() {
        // Frees the audio resources taken in onCreate; the pool can't be used after this.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate layout
        rootView = inflater.inflate(R.layout.fragment_prepaid_charge_complete, container, false);

        completeButton = rootView.findViewById(R.id.prepaid_charge_complete_button_complete);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the overlay and stops the window taking touches until balanceCallback clears it in
        // any of its three outcomes.
        setLoading(true);
        // The status reply drives the screen: balanceCallback either fills in time and amounts and
        // plays the sound, or shows placeholders and an error.
        prepaidApi.getPrepaidChargeStatus(balanceCallback);

        // notify the server that the charge is done
        RequestParams params = AuthParams.buildCommonParams(prepaidApi.context);
        // The endpoint URL joins the corporate domain and the charge-done path string resources.
        // Its reply goes to completeCallback, which only logs, so the outcome of this notice never
        // changes what the user sees.
        prepaidApi.execute(AppUtils.buildUrl(prepaidApi.context.getString(R.string.url_corporate_domain),
                prepaidApi.context.getString(R.string.api_set_prepaid_charge_done)), completeCallback, params, false);

        // The complete button and the back press both end in finishWithResult.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteClicked(PrepaidChargeCompleteFragment.this);
            }
        });
    }

    /**
     * Handles the charge-done notice; all three outcomes only log, so a failed notice is not
     * reported to the user.
     */
    public ResponseCallback completeCallback = new ResponseCallback() {
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
        }

        @Override
        public void onErrorCode(int errorCodeValue) {
            AppUtils.log();
        }
    };

    /**
     * Handles the charge status reply. Failure and an error code behave the same: both amounts
     * show "--", loading ends, an error dialog appears, and no sound plays.
     */
    public ResponseCallback balanceCallback = new ResponseCallback() {
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();

            showChargeAmount(PrepaidChargeCompleteFragment.this, "--");
            showCurrentBalance(PrepaidChargeCompleteFragment.this, "--");
            setLoading(false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            // Each field is shown only when its parsed string is non-empty, so a missing field
            // leaves that view with its layout text.
            PaymentCompletion paymentCompletion = new PaymentCompletion(response);
            if (!paymentCompletion.chargeTime.isEmpty()) {
                showCompleteDateTime(PrepaidChargeCompleteFragment.this, paymentCompletion.chargeTime);
            }
            if (!paymentCompletion.chargeAmount.isEmpty()) {
                // Amounts arrive as digit strings; for example "12345" becomes "12,345" before the
                // amount format resource wraps it.
                String amount = formatAmount(PrepaidChargeCompleteFragment.this, paymentCompletion.chargeAmount);
                showChargeAmount(PrepaidChargeCompleteFragment.this, amount);
            }
            if (!paymentCompletion.prepaidBalance.isEmpty()) {
                String amount = formatAmount(PrepaidChargeCompleteFragment.this, paymentCompletion.prepaidBalance);
                showCurrentBalance(PrepaidChargeCompleteFragment.this, amount);
            }

            // Loading ends before the sound plays, and the sound plays even when every field was
            // empty.
            updateLoading(PrepaidChargeCompleteFragment.this, false);
            // Arguments: full left and right volume, priority 1, no loop (0), normal rate 1.0.
            soundPool.play(completeSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }

        @Override
        public void onErrorCode(int errorCodeValue) {
            AppUtils.log();

            showChargeAmount(PrepaidChargeCompleteFragment.this, "--");
            showCurrentBalance(PrepaidChargeCompleteFragment.this, "--");
            setLoading(false);
            showErrorDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }
    };

    @Override
    public boolean onBackPressed() {
        AppUtils.log();

        // Cancels outstanding requests on prepaidApi and clears the no-touch flag so the window
        // isn't left blocked, then closes the activity.
        prepaidApi.cancel();
        setLoading(false);
        finishWithResult();

        return true;
    }

    // ---------------------------------------
    // callbacks
    // ---------------------------------------
    public static void onCompleteClicked(PrepaidChargeCompleteFragment fragment) {
        fragment.finishWithResult();
    }

    // ---------------------------------------
    // inner methods
    // ---------------------------------------
    public final void finishWithResult() {
        Intent intent = new Intent();
        // Uses the same SET result and empty intent as PrepaidChargeFragment.exitCharge, so both
        // ways out give the starter of this activity the same result.
        getActivity().setResult(MainActivity.CardSetResult.SET.getResult(), intent);
        getActivity().finish();
    }

    /**
     * Parses the 14-digit time text (year, month, day, hour, minute, second) with the JAPAN locale
     * constant and shows it reformatted in the datetime view. On a ParseException it only logs,
     * and the view keeps its layout text.
     */
    public static void showCompleteDateTime(PrepaidChargeCompleteFragment fragment, String chargeTime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss", LocaleConstants.JAPAN);
            Date datetime = inputFormat.parse(chargeTime);
            // This pattern is given no locale, so it formats with the device default locale.
            SimpleDateFormat outputFormat = new SimpleDateFormat(
                    "yyyy\u5e74MM\u6708dd\u65e5\u3000HH\u6642mm\u5206");

            ((TextView) fragment.rootView.findViewById(R.id.prepaid_charge_complete_datetime))
                    .setText(outputFormat.format(datetime));

        } catch (ParseException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    /**
     * The input must parse as an int; callers skip empty strings before calling. The fragment
     * argument is not read.
     */
    public static String formatAmount(PrepaidChargeCompleteFragment fragment, String amount) {
        return String.format(LocaleConstants.JAPAN, "%,d", Integer.parseInt(amount));
    }

    /**
     * Both amount views use one format resource with the value as its only argument; the "--"
     * placeholder goes through the same path.
     */
    public static void showChargeAmount(PrepaidChargeCompleteFragment fragment, String amount) {
        ((TextView) fragment.rootView.findViewById(R.id.prepaid_charge_complete_charge_amount_value))
                .setText(fragment.getString(R.string.prepaid_charge_complete_amount_format, amount));
    }

    public static void showCurrentBalance(PrepaidChargeCompleteFragment fragment, String balance) {
        ((TextView) fragment.rootView.findViewById(R.id.prepaid_charge_complete_current_balance_value))
                .setText(fragment.getString(R.string.prepaid_charge_complete_amount_format, balance));
    }

    public static void updateLoading(PrepaidChargeCompleteFragment fragment, boolean state) {
        fragment.setLoading(state);
    }

    /**
     * Shows or hides the loading overlay and toggles FLAG_NOT_TOUCHABLE on the activity window, so
     * while active no touch reaches any view in the window. When getView() is null, only the
     * overlay changes.
     */
    public final void setLoading(final boolean active) {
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
        setActionBarTitle(getString(R.string.prepaid_charge_complete_title));
        showBackButton();
    }

    /**
     * The dialog is shown through the fragment manager returned by getFragmentManager().
     */
    public void showErrorDialog(String message) {
        AlertDialogFragment
                .createWithMessage(message)
                .display(getFragmentManager());
    }
}
