/*
 * Shows the outcome of a completed settlement. onCreate reads the settlementId argument and builds
 * one status client from the decrypted payUUID. onViewCreated shows the loader and requests the
 * status. settlementCallback then fills in the amount, the completion time and, for prepaid only,
 * the remaining balance; on failure it shows a data error. The Done button and back both cancel
 * the client and finish the activity with CardSetResult SET, whether the status loaded or not.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.request.ResponseCallback;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.payment.SettlementStatusRequest;
import app.payment.result.PaymentMethod;
import app.payment.result.Settlement;
import app.util.AppUtils;
import app.util.LocaleConstants;
import app.util.ResourceHelper;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Shown once the till has completed the settlement whose id arrives in the "settlementId"
 * argument: it reads the settlement status again and shows the amount, the completion time and,
 * for prepaid, the balance left. Done or back closes the pay flow with the SET result.
 */
public class PaymentCompleteFragment extends MujiBaseFragment implements FragmentHost {

    public View rootView;
    public SettlementStatusRequest settlementClient;
    public String settlementId;

    /**
     * Every branch hides the loader before anything else.
     */
    public ResponseCallback settlementCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            setLoading(false);
            Settlement settlement = new Settlement(response);
            // An empty amount shows "--" in the amount format instead.
            setText(R.id.payment_complete_amount_value, getString(R.string.prepaid_charge_complete_amount_format,
                    TextUtils.isEmpty(settlement.settlementAmount) ? "--" : settlement.settlementAmount));
            // The fourteen-digit completion time is parsed as yyyyMMddHHmmss and shown as
            // yyyy/MM/dd HH:mm, which drops the seconds.
            setText(R.id.payment_complete_datetime, AppUtils.formatDate(settlement.settlementCompletionTime,
                    "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm"));
            if (PaymentMethod.PREPAID.equals(settlement.paymentMethod)) {
                // The balance is grouped with commas in the Japan locale, so "12345" becomes
                // "12,345"; an empty balance shows "--".
                setText(R.id.payment_complete_balance_value,
                        getString(R.string.payment_method_prepaid_balance,
                                TextUtils.isEmpty(settlement.prepaidBalance) ? "--"
                                        : String.format(LocaleConstants.JAPAN, "%,d", Integer.parseInt(settlement.prepaidBalance))));
            } else {
                // For any other payment method the balance row is hidden rather than shown as
                // "--".
                rootView.findViewById(R.id.payment_complete_balance_value).setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            setLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }

        @Override
        public void onErrorCode(int code) {
            // Error codes get the same message as failures.
            AppUtils.log();
            setLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave settlementId null, and it is passed to the request as it is.
        settlementId = getArguments() == null ? null : getArguments().getString("settlementId");
        String uuid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("payUUID", "");
        // A single client serves the status request in onViewCreated and the cancel calls from the
        // button and from back.
        settlementClient = new SettlementStatusRequest(getContext(), AppUtils.getCipher().decrypt(uuid));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_complete, container, false);
        rootView.findViewById(R.id.payment_complete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the status request before the pay flow closes.
                settlementClient.cancel();
                finishWithResult();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setLoading(true);
        settlementClient.getSettlementStatus(settlementId, settlementCallback);
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.payment_complete_title));
    }

    @Override
    public boolean onBackPressed() {
        settlementClient.cancel();
        finishWithResult();
        // Returning true consumes back, so the default back handling does not also run.
        return true;
    }

    /** Closes the pay flow; the result is SET, as from the payment screen itself. */
    public final void finishWithResult() {
        // An empty Intent goes with the result, so the caller gets only the result code.
        getActivity().setResult(MainActivity.CardSetResult.SET.getResult(), new Intent());
        getActivity().finish();
    }

    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

    private void setLoading(boolean show) {
        // The loader covers the screen while the status request is pending.
        rootView.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
