/*
 * Checks a typed PIN against the one saved at registration and reports every attempt, right or
 * wrong, through DeviceAuthLogRequest. The saved PIN is decrypted on each resume unless input is
 * locked. Failures are counted in preferences until the fifth in a row locks input for five
 * minutes. A success resets the count and moves on to payment, or to authentication selection when
 * the previous screen was the settlement settings.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.pinInput;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;


import app.payment.DeviceAuthLogRequest;
import app.payment.result.AuthMethod;
import app.prefs.PrefsHelper;
import app.pin.input.PinAuthenticationCallback;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationSelectionFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;

/**
 * PINコード認証画面を表示する画面
 */
public class PinAuthenticationFragment extends BasePinInputFragment {
    /**
     * Its string values are what sendAuthLog receives as the outcome of an attempt.
     */
    public enum AuthResult {
        SUCCESS ("SUCCESS"),
        FAILURE ("FAILURE");

        public String authResult;
        AuthResult(String authResult) {
            this.authResult = authResult;
        }

        public String getAuthResult() {
            return authResult;
        }
    }
    /**
     * Decrypted from the pinCode preference in onResume. It stays unset when the screen resumes
     * already locked.
     */
    public String storedPin;
    public View contentView;
    public AppCompatEditText firstDigitEdit, secondDigitEdit, thirdDigitEdit,
                              fourthDigitEdit, fifthDigitEdit, sixthDigitEdit,
                              hiddenPinEdit;
    public TextView lockMessageView;
    public TextView lockTimeView;
    /**
     * Decides which screen follows a correct PIN in onPinEntered.
     */
    public Fragment previousFragment;
    /**
     * Built in onCreateView with the decrypted payUUID, so it exists before any PIN can be
     * entered.
     */
    public DeviceAuthLogRequest authRequester;

    @Override
    public void onPinEntered(String pin) {
        if(pin.equals(storedPin)) {
            /*認証成功*/
            authRequester.sendAuthLog(
                AuthMethod.PIN, AuthResult.SUCCESS.getAuthResult(),
                new PinAuthenticationCallback(this)
            );
            // A correct PIN clears the failure count, so only five failures in a row trigger the
            // lock.
            storeFailedCount(0);
            /*後処理*/
            if(null == previousFragment) {
                /*次の画面を支払い */
                replaceContentFragment(new PaymentFragment());
                return;
            }
            // This is an exact class comparison. A subclass of SettlementSettingsFragment, or any
            // other previous screen, leaves this fragment in place after a success.
            if(SettlementSettingsFragment.class.equals(previousFragment.getClass())) {
                replaceContentFragment(new AuthenticationSelectionFragment());
            }
        } else {
            /*認証失敗*/
            String title = getString(R.string.error_message_pin_code_invalid);
            AlertDialogFragment.createWithMessage(title)
                    .display(getFragmentManager());
            authRequester.sendAuthLog(
                    AuthMethod.PIN, AuthResult.FAILURE.getAuthResult(),
                    new PinAuthenticationCallback(this)
            );

            Context context = ResourceHelper.instance.context;
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            /*失敗回数を取得*/
            int failedCount = readFailedCount(prefs);
            /*一つ足して保存*/
            storeFailedCount(++failedCount);
            // The unlock time is five minutes after now, saved under authUnlockDate as a 14-digit
            // yyyyMMddHHmmss string. The count is then reset, so a fresh run of five failures is
            // needed for the next lock.
            if (failedCount >= 5) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", LocaleConstants.JAPAN);
                String lockUntil = formatter.format(calendar.getTime());
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit();
                editor.putString("authUnlockDate", lockUntil);
                editor.commit();
                /*失敗回数を清零*/
                storeFailedCount(0);
                /*入力をロック*/
                lockPinInput();
                // Returns without showing the keyboard, because the fields are now disabled.
                clearPinFields();
                return;
            }
            clearPinFields();
            // Below five failures the fields are emptied and the keyboard reopened for another
            // try.
            showKeyboard();
        }
    }

    /**
     * Disables the six digit boxes and the hidden field, then shows the lock message and the lock
     * time text. No code in this class enables them again.
     */
    public final void lockPinInput() {
        firstDigitEdit.setEnabled(false);
        secondDigitEdit.setEnabled(false);
        thirdDigitEdit.setEnabled(false);
        fourthDigitEdit.setEnabled(false);
        fifthDigitEdit.setEnabled(false);
        sixthDigitEdit.setEnabled(false);
        hiddenPinEdit.setEnabled(false);
        lockMessageView.setVisibility(View.VISIBLE);
        lockTimeView.setText(getResources().getString(R.string.pin_authentication_lock_time));
        lockTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the raw stored value so that either an int or a numeric string is accepted. A missing
     * value or an empty string gives 0, and a non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int readFailedCount(SharedPreferences prefs) {
        Object value = prefs.getAll().get("authFailedCount");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Integer.parseInt((String) value);
        }
        return 0;
    }

    /**
     * Writes through PrefsHelper with the context held by ResourceHelper rather than the
     * fragment's own context.
     */
    public final void storeFailedCount(int count) {
        PrefsHelper.instance.putIntPref(
                ResourceHelper.instance.context,"authFailedCount", count
        );
        AppUtils.log();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        firstDigitEdit = contentView.findViewById(R.id.pin_first_edit);
        secondDigitEdit = contentView.findViewById(R.id.pin_second_edit);
        thirdDigitEdit = contentView.findViewById(R.id.pin_third_edit);
        fourthDigitEdit = contentView.findViewById(R.id.pin_forth_edit);
        fifthDigitEdit = contentView.findViewById(R.id.pin_fifth_edit);
        sixthDigitEdit = contentView.findViewById(R.id.pin_sixth_edit);
        hiddenPinEdit = contentView.findViewById(R.id.pin_hidden_edit);
        lockMessageView = contentView.findViewById(R.id.pin_input_lock_message);
        lockTimeView = contentView.findViewById(R.id.pin_input_lock_time);

        // The payUUID preference holds encrypted text, and the log request needs the decrypted
        // value.
        RsaCipher cipher = AppUtils.getCipher();
        String payUUID = PreferenceManager.getDefaultSharedPreferences(ResourceHelper.instance.context).getString("payUUID", "");
        String plain_payUUID = cipher.decrypt(payUUID != null && !payUUID.equals("") ? payUUID : "");

        authRequester = new DeviceAuthLogRequest(
            getContext(),plain_payUUID
        );
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A locked screen disables input and returns before loading storedPin or opening the
        // keyboard.
        if(AppUtils.isAuthLocked()) {
            lockPinInput();
            return;
        }
        RsaCipher rsa = AppUtils.getCipher();
        Context context = getActivity();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String encryptedPinCode = prefs.getString("pinCode", "");
        encryptedPinCode = encryptedPinCode != null && !encryptedPinCode.equals("") ?
                encryptedPinCode : "";
        /*保存されたPINコードを取得*/
        storedPin = rsa.decrypt(encryptedPinCode);
        // The keyboard opens only after storedPin has been set from preferences.
        showKeyboard();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.pin_authentication_title));
        showBackButton();
    }

    @Override
    public String getDescriptionText() {
        return getString(R.string.pin_authentication_description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settlement settings set themselves as the target when they open this screen.
        previousFragment = getTargetFragment();
    }
}
