/*
 * Shows which phone number will receive the SMS code and lets the user continue or go back.
 * onCreate reads isUseDeliveryTelNo and telNo from the arguments, and onViewCreated shows the
 * number with the masked or plain label. On Next, the same two values are passed under the same
 * keys to SmsAuthenticationRegisterVerificationFragment, which replaces this screen.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * SMS認証登録確認画面
 */
public class SmsAuthenticationRegistrationConfirmFragment extends MujiBaseFragment {

    /**
     * Both values come from the arguments bundle and are forwarded unchanged to the verification
     * screen.
     */
    public boolean useDeliveryTelNo;
    public String telNo;

    public View rootView;
    public TextView telText;
    public MaterialButton nextButton;
    public MaterialButton backButton;

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment frgmt = new SmsAuthenticationRegisterVerificationFragment();
            Bundle args = new Bundle();

            // These key names must match what the verification fragment's onCreate reads.
            args.putBoolean("isUseDeliveryTelNo", useDeliveryTelNo);
            args.putString("telNo", telNo);
            frgmt.setArguments(args);
            replaceContentFragment(frgmt);
        }
    };

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pops the fragment back stack to return to the previous screen.
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_register_confirm_title));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useDeliveryTelNo = getArguments().getBoolean("isUseDeliveryTelNo");
        telNo = getArguments().getString("telNo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sms_authentication_register_confirm, container, false);
        telText =  (TextView) rootView.findViewById(R.id.sms_authentication_register_confirm_tel_text);
        nextButton = (MaterialButton)rootView.findViewById(R.id.sms_authentication_register_confirm_next_button);
        backButton = (MaterialButton)rootView.findViewById(R.id.sms_authentication_register_confirm_back_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton.setOnClickListener(nextClickListener);
        backButton.setOnClickListener(backClickListener);

        // The delivery number uses the mask label format and a typed number the plain one; the
        // verification screen repeats the same choice.
        if (useDeliveryTelNo) {
            telText.setText(getResources().getString(R.string.sms_authentication_tel_mask_label, telNo));
        } else {
            telText.setText(getResources().getString(R.string.sms_authentication_tel_label, telNo));
        }
    }

    public void showMessage(String message) {
        // Shows a plain alert dialog with the message, through this fragment's fragment manager.
        AlertDialogFragment.createWithMessage(message).display(getFragmentManager());
    }

}
