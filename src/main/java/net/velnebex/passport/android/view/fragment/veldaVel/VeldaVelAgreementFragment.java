/*
 * Shows the payment terms of service and records the user's agreement. onCreate reads the
 * arguments, onViewCreated loads the terms text from assets, and the check box enables the agree
 * button. In forced mode, agreeing stores the term version from the passed generalList and opens
 * MainActivity with any deep-link extras. Otherwise termsCallback receives the VersionCheckRequest
 * result, gets or creates a payment UUID and registers it. uuidCallback then stores the encrypted
 * UUID, the accept date and the term version before navigateAfterAgreement runs. Loading and the
 * ModalActivity back flag are switched on around the requests and off in every callback branch.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.payment.DeviceUuidRequest;
import app.api.request.VersionCheckRequest;
import app.api.request.PagedListLoader;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.cache.RequestParams;
import app.util.AssetReader;
import app.util.LocaleConstants;
import app.text.link.LinkClickMovementMethod;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.BaseDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.webview.OtherListWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.PrepaidManagementWebViewFragment;

import org.json.JSONObject;

public class VeldaVelAgreementFragment
        extends MujiBaseFragment
        implements AlertDialogFragment.ResultListener, FragmentHost{

    public View rootView;
    public CheckBox agreeCheckBox;
    public AppCompatButton agreeButton;

    /**
     * Taken from getTargetFragment in onCreate. navigateAfterAgreement calls getClass on it, so
     * the opener must set itself as the target for the non-forced path.
     */
    public Fragment previousFragment;
    /**
     * Also makes onBackPressed consume back, hides the back button and sends agree through the
     * local-only path.
     */
    public boolean forcedAgreement;
    public GeneralList generalList;
    /**
     * Cleared once the dialog is shown, so later onStart calls do not show it again.
     */
    public boolean needsShowForcedAgreementDialog;
    public String target;

    public String schemeShopCode;
    public String countryCode;
    public String schemeJanCode;
    public String schemeFromApp;

    public TextView termsOfServiceTitleView;
    public TextView termsOfServiceView;

    /**
     * Created again on each non-forced agree tap. saveAcceptDate reads the terms list from it, so
     * it must have finished before uuidCallback succeeds.
     */
    public VersionCheckRequest agreementRequest;
    /**
     * Holds the plain UUID between termsCallback and uuidCallback. Only the encrypted form is
     * written to preferences.
     */
    public String payUuid;

    /**
     * Mirrors the check box. onViewCreated puts it back into a recreated view, so the choice
     * survives for as long as this fragment instance lives.
     */
    public boolean agreed = false;

    // The back press is consumed while the agreement is forced.
    @Override
    public boolean onBackPressed() {
        return forcedAgreement;
    }

    public void navigateAfterAgreement() {
        // Branches on the class of previousFragment, the screen that opened this one. Any other
        // class leaves the user on this screen after agreeing.
        if (PrepaidDescriptionFragment.class.equals(previousFragment.getClass())) {
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            intent.putExtra("fragmentClass", PrepaidManagementWebViewFragment.class);
            startActivityForResult(intent, 100);
        } else if (PaymentUseAppealFragment.class.equals(previousFragment.getClass())) {
            replaceContentFragment(new AuthenticationSettingAppealFragment());
        }
    }

    private void goToOldMainTab(){
      Intent intent = new Intent(getContext(), MainActivity.class);
      // Extras are checked in a fixed order: shop code together with countryCode, then JAN code,
      // then "scheme_from_muji", then target. For example, when both a shop code and a JAN code
      // are set, only the shop code extras are sent.
      if(!TextUtils.isEmpty(schemeShopCode)) {
        intent.putExtra("scheme_shop_code", schemeShopCode);
        intent.putExtra("countryCode", countryCode);
      } else if (!TextUtils.isEmpty(schemeJanCode)) {
        intent.putExtra("scheme_jan_code", schemeJanCode);
      } else if (!TextUtils.isEmpty(schemeFromApp)) {
        intent.putExtra("scheme_from_muji", schemeFromApp);
      } else {
        if (TextUtils.isEmpty(target)) {
          // With no extras, these flags bring an existing MainActivity in the task to the top and
          // remove the activities above it, instead of creating a new one.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
          intent.putExtra("target", target);
        }
      }
      startActivity(intent);
      getActivity().finish();
    }



    @Override
    public void onStart() {
        super.onStart();
        if (!forcedAgreement) return;
        if (needsShowForcedAgreementDialog) {
            GeneralItem item = generalList.getVeldaVelItem();
            if (item != null) {
                // The title is formatted with the number of items in generalList and the message
                // comes from item.option3. The dialog uses request code 400 and no target
                // fragment.
                BaseDialogFragment alertDialogFragment = AlertDialogFragment.createWithTarget(null, 400,
                        getString(R.string.forced_agreement_dialog_title, generalList.items.size()),
                        item.option3);
                alertDialogFragment.display(getFragmentManager());
                // Cleared only when a passport pay item exists. Without one, the next onStart
                // tries again.
                needsShowForcedAgreementDialog = false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        agreeCheckBox.setChecked(agreed);
        updateAgreeButton();

        try{
            // Both asset names come from string resources. requireNonNull throws if the fragment
            // has no context.
            termsOfServiceTitleView.setText(AssetReader.readAsset(Objects.requireNonNull(getContext()), getString(R.string.passport_pay_term_of_service_title)));
            termsOfServiceView.setText(AssetReader.readAsset(Objects.requireNonNull(getContext()), getString(R.string.passport_pay_term_of_service)));
        } catch(IOException e) {
            // An unreadable asset shows a failure dialog with request code 100. Its button goes
            // through onButtonClicked and leaves the screen.
            AlertDialogFragment.createWithTargetMessage(this, 100, getResources().getString(R.string.api_error_message_failed))
                    .display(getFragmentManager());
        }

        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAgreeButton();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forcedAgreement) {
                    // Forced path: no server call. With a passport pay item in generalList it
                    // stores option1 and option2 without the empty check that saveAcceptDate
                    // makes.
                    GeneralItem item = generalList.getVeldaVelItem();
                    if (item != null) {
                        SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        versionEditor.putString("mujiVeldaVelTermOfUseVersion", item.option1);
                        versionEditor.commit();
                        SharedPreferences.Editor applyDateEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        applyDateEditor.putString("mujiVeldaVelTermOfUseApplyDate", item.option2);
                        applyDateEditor.commit();
                    }

                    goToOldMainTab();
                } else {
                    // Each tap starts a new request, and its result arrives in termsCallback.
                    agreementRequest = new VersionCheckRequest(getContext());
                    agreementRequest.listener = termsCallback;
                    agreementRequest.fetchNextPage();
                }
            }
        });

        LinkClickMovementMethod movementMethod = new LinkClickMovementMethod();
        // Links in the terms text open inside this activity through openWebView rather than in a
        // browser.
        movementMethod.listener = new LinkClickMovementMethod.OnLinkClickListener() {
            @Override
            public void onLinkClick(TextView view, Uri uri) {
                VeldaVelAgreementFragment.this.openWebView(uri.toString());
            }
        };
        termsOfServiceView.setMovementMethod(movementMethod);
    }

    @Override
    public void initViews() {
        // PaymentUseAppealFragment hides actionbarLayout in new-download mode, so it is made
        // visible again here before the title is set.
        if (View.GONE == getActivity().findViewById(R.id.actionbarLayout).getVisibility()) {
            getActivity().findViewById(R.id.actionbarLayout).setVisibility(View.VISIBLE);
        }

        hideActionBarViews();
        String title = getString(R.string.intro_passport_pay_agreement_title);
        setActionBarTitle(title);
        // Without a back button in forced mode, the only way out is agreeing, which matches
        // onBackPressed consuming back.
        if (!forcedAgreement) showBackButton();
    }

    @Override
    public void onButtonClicked(int requestCode, int which) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    public final void updateAgreeButton() {
        boolean isViewEnabled = agreeCheckBox.isChecked() ? true : false;
        agreeButton.setEnabled(isViewEnabled);
        agreed = isViewEnabled;
    }

    public void openWebView(String url) {
        Fragment fragment = new OtherListWebViewFragment();
        Bundle args = new Bundle();
        args.putString("web_view_url", url);
        fragment.setArguments(args);
        replaceContentFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 100 is handled: the prepaid management modal started by navigateAfterAgreement. Any
        // result code from it finishes this activity.
        switch (requestCode) {
            case 100:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen that opened this one sets itself as the target. Missing arguments fall back
        // to false and null below.
        previousFragment = getTargetFragment();

        Bundle bundle = getArguments();
        if (bundle != null) {
            forcedAgreement = bundle.getBoolean("forcedAgreement", false);
            generalList = bundle.getParcelable("generalList");
            needsShowForcedAgreementDialog = bundle.getBoolean("needsShowForcedAgreementDialog", false);
            target = bundle.getString("target", null);
            schemeShopCode = bundle.getString("scheme_shop_code", null);
            countryCode = bundle.getString("countryCode", null);
            schemeJanCode = bundle.getString("scheme_jan_code", null);
            schemeFromApp = bundle.getString("scheme_from_muji", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmant_passport_pay_agreement, container, false);

        termsOfServiceTitleView = (TextView)rootView.findViewById(R.id.terms_of_service_title);
        termsOfServiceView = (TextView)rootView.findViewById(R.id.terms_of_service);
        agreeCheckBox = (CheckBox)rootView.findViewById(R.id.checkBox_passport_pay_agreement);
        agreeButton = (AppCompatButton)rootView.findViewById(R.id.button_agree);
        getContext();

        return rootView;
    }

    // Shows the loading view and blocks touches on the window while loading.
    public void setLoadingState(boolean loading) {
        rootView.findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);

        if (getView() == null)
            return;

        if (loading)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void setActivityBusy(boolean backPressEnabled) {
        ((ModalActivity)getActivity()).backPressEnabled = backPressEnabled;
    }

    /**
     * On success it stores the UUID, clears loading, re-enables back and saves the dates before
     * navigating, so preferences are written while this fragment is still shown.
     */
    public ResponseCallback uuidCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // The stored value is ciphertext. termsCallback decrypts it on the next agreement so
            // the same UUID is registered again.
            editor.putString("payUUID", AppUtils.getCipher().encrypt(payUuid));
            editor.commit();
            setLoadingState(false);
            setActivityBusy(true);
            saveAcceptDate();

            navigateAfterAgreement();
        }

        @Override
        public void onErrorCode(int code) {
            setLoadingState(false);
            setActivityBusy(true);
            BaseDialogFragment dialog;

            // A 403 gets the UUID-difference dialog and any other code gets the generic failure
            // message. Both use request code 200.
            if (code == 403) {
                AppUtils.log();
                dialog = AlertDialogFragment.createWithTarget(VeldaVelAgreementFragment.this, 200,
                        getResources().getString(R.string.passport_pay_uuid_diff_dialog_title),
                        getResources().getString(R.string.passport_pay_uuid_diff_dialog_message));

            } else {
                AppUtils.log();
                String errorMessage = getResources().getString(R.string.api_error_message_failed);
                dialog = AlertDialogFragment.createWithTargetMessage(VeldaVelAgreementFragment.this, 200, errorMessage);
            }

            dialog.display(getFragmentManager());
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            setLoadingState(false);
            setActivityBusy(true);
            AlertDialogFragment.createWithTargetMessage(VeldaVelAgreementFragment.this, 200,
                    getResources().getString(R.string.api_error_message_failed))
                    .display(getFragmentManager());
        }
    };

    public PagedListLoader.ListListener termsCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            payUuid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("payUUID", "");
            // A missing preference comes back as "", and an empty value means no UUID has been
            // registered yet.
            payUuid = (payUuid == null || payUuid.equals("")) ? "" : payUuid;

            if (TextUtils.isEmpty(payUuid)) {
                // A new random UUID whose letters are uppercased before it is sent.
                payUuid = UUID.randomUUID().toString().toUpperCase();
            } else {
                payUuid = AppUtils.getCipher().decrypt(payUuid);
            }
            DeviceUuidRequest request = new DeviceUuidRequest(getContext(), payUuid);
            // Loading is shown and back turned off just before the request. Each branch of
            // uuidCallback turns both back.
            setLoadingState(true);
            setActivityBusy(false);
            // The common auth parameters get one more entry, "UUID", holding the device UUID.
            RequestParams params = AuthParams.buildCommonParams(request.context);
            params.map.put("UUID", request.deviceUuid);
            // The endpoint is the corporate domain resource joined with the register-pay-UUID path
            // resource.
            request.execute(AppUtils.buildUrl(request.context.getString(R.string.url_corporate_domain),
                    request.context.getString(R.string.api_register_pay_uuid)), uuidCallback, params, false);
        }

        @Override
        public void onError(int httpCode) {
            AppUtils.log();
            setLoadingState(false);
            setActivityBusy(true);
            // Both failure branches here use request code 400, which onButtonClicked treats the
            // same as 200.
            AlertDialogFragment.createWithTargetMessage(VeldaVelAgreementFragment.this, 400,
                    getResources().getString(R.string.api_error_message_failed))
                    .display(getFragmentManager());
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            setLoadingState(false);
            setActivityBusy(true);
            AlertDialogFragment.createWithTargetMessage(VeldaVelAgreementFragment.this, 400,
                    getResources().getString(R.string.api_error_message_failed))
                    .display(getFragmentManager());
        }
    };

    public void saveAcceptDate(){
        // The pattern gives fourteen digits: year, month, day, hour, minute and second, with no
        // separators, formatted under the JAPAN locale constant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", LocaleConstants.JAPAN);
        String acceptDate = dateFormat.format(new Date());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString("payAcceptDate", acceptDate);
        editor.commit();

        // This local list shadows the field and comes from the finished request, not from the
        // arguments.
        GeneralList generalList = agreementRequest.findTermsOfUseList();
        if (generalList != null) {
            GeneralItem item = generalList.getVeldaVelItem();
            if(item != null){
                // Both values must be non-empty. Otherwise any version and apply date stored
                // earlier are left unchanged.
                if(!TextUtils.isEmpty(item.option1) && !TextUtils.isEmpty(item.option2)) {
                    SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    versionEditor.putString("mujiVeldaVelTermOfUseVersion", item.option1);
                    versionEditor.commit();
                    SharedPreferences.Editor applyDateEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    applyDateEditor.putString("mujiVeldaVelTermOfUseApplyDate", item.option2);
                    applyDateEditor.commit();
                }
            }
        }

    }

}
