/*
 * Shows the screen that follows a saved authentication choice and decides where its single next
 * button leads. onCreate builds a pay-setting request from the RSA-decrypted pay UUID in default
 * shared preferences, and onViewCreated blocks touches and sends it. The callback then labels and
 * wires the button. A returned payment method, or any failed request, points the button at
 * settlement settings. Otherwise a description appears and the button opens payment-method setup
 * in a ModalActivity, whose return with request code 100 also leads to settlement settings.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;


import app.api.request.ResponseCallback;
import app.payment.PaySettingRequest;
import app.payment.result.PaymentRestriction;
import app.core.base.shared.ui.fragment.FragmentHost;
import i.a.a.a.tracking.crypto.RsaCipher;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.webview.PaymentSettingsWebViewFragment;

import org.json.JSONObject;

public class AuthenticationCompleteFragment extends MujiBaseFragment implements FragmentHost {

    public View rootView;
    public TextView descriptionText;
    public MaterialButton nextButton;

    /**
     * Built in onCreate, which runs before onViewCreated, so it is set by the time onViewCreated
     * sends it.
     */
    public PaySettingRequest paySettingRequest;

    /**
     * Every outcome ends with loading turned off, which clears FLAG_NOT_TOUCHABLE; a path that
     * skipped this would leave the whole window ignoring touches.
     */
    public ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            PaymentRestriction paymentRestriction = new PaymentRestriction(response);
            // The branch depends only on whether the parsed response holds a payment method, not
            // on what that method is.
            if( paymentRestriction.paymentMethod != null) {
                // 支払い方法が取得できれば決済設定ボタンを表示
                showSettlementButton();
            } else {
                // 支払い方法が取得できなければお支払い方法設定ボタンを表示
                descriptionText.setVisibility(View.VISIBLE);
                // Replaces the settlement listener with the payment-settings one, so the same
                // button leads elsewhere depending on the response.
                nextButton.setText(R.string.authentication_complete_next_payment_settings_button);
                nextButton.setOnClickListener(paymentSettingsClickListener);
            }

            // Runs after the button is wired, so touches come back only once the button already
            // points at its final target.
            setFragmentLoading(false);
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();

            // An error code still falls back to the settlement button, so a failed lookup leaves
            // the user a way forward.
            setFragmentLoading(false);
            showSettlementButton();
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            // A transport failure is handled exactly like an error code.
            setFragmentLoading(false);
            showSettlementButton();
        }
    };

    public View.OnClickListener settlementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onSettlementButtonClicked();
        }
    };

    public View.OnClickListener paymentSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // お支払い方法設定画面へ遷移
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            // The fragment class goes under the key fragmentClass in the intent for ModalActivity.
            intent.putExtra("fragmentClass", PaymentSettingsWebViewFragment.class);
            // Request code 100 is the value onActivityResult checks to move on to settlement
            // settings.
            startActivityForResult(intent, 100);
        }
    };

    /**
     * setOnClickListener replaces any earlier listener, so calling this after the payment-settings
     * branch fully switches the button back.
     */
    private void showSettlementButton() {
        descriptionText.setVisibility(View.GONE);
        nextButton.setText(R.string.authentication_complete_next_settlement_settings_button);
        nextButton.setOnClickListener(settlementClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // リクエストの初期化
        RsaCipher rsaCipher = AppUtils.getCipher();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to an empty string when no payUUID is stored.
        String encodedPasspayUuid = preference.getString("payUUID", "");
        // Also turns a null result into an empty string, so decrypt always receives a non-null
        // value.
        if( encodedPasspayUuid == null || encodedPasspayUuid.equals("") ) {
            encodedPasspayUuid = "";
        }
        String passpayUuid = rsaCipher.decrypt(encodedPasspayUuid);

        // The decrypted UUID identifies the user to the pay-setting request.
        paySettingRequest = new PaySettingRequest(getContext(), passpayUuid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragmant_authentication_complete, viewGroup, false);

        descriptionText = rootView.findViewById(R.id.authentication_complete_payment_description);
        nextButton = rootView.findViewById(R.id.authentication_complete_next_button);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches are blocked before the request goes out and stay blocked until one of the
        // callback's outcomes turns loading off.
        setFragmentLoading(true);
        paySettingRequest.getPaySetting(callback);
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_authentication_complete_title));
    }

    // Settlement Settings
    private void onSettlementButtonClicked() {

        openSettlementSettings();
    }

    public final void openSettlementSettings() {

        // 決済設定画面へ戻る
        String tag = "SettlementSettingsFragment";
        // When nothing is tagged "SettlementSettingsFragment", a new one replaces this screen
        // under that tag. When the tagged fragment is a SettlementSettingsFragment, the back stack is
        // popped to it instead. A tagged fragment of any other class leaves this
        // screen in place.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if( fragment == null ) {
            replaceContentFragmentWithTag(new SettlementSettingsFragment(), tag);
        } else if( SettlementSettingsFragment.class.equals(fragment.getClass()) ) {
            getFragmentManager().popBackStack("SettlementSettingsFragment", 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without navigating, so back has no effect on this screen.
        return true;
    }

    private void setFragmentLoading(boolean isShow) {
        showLoading(isShow);
    }

    public final void showLoading(boolean isShow) {
        // The spinner on rootView is updated first; the window flag is changed only while the
        // fragment still has a view attached.
        rootView.findViewById(R.id.loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (getView() == null) {
            return;
        }
        if (isShow) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the payment-settings modal opens
        // settlement settings, whether or not the user finished there.
        if( requestCode == 100 ) {
            openSettlementSettings();
        }
    }
}
