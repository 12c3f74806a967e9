/*
 * First-run screen offering two paths that can end in AgreementActivity: the start button goes
 * there directly, and the restore button opens a list dialog to pick Apple or Google restore.
 * Choosing an entry starts AppleLoginActivity or GoogleLoginActivity in restore mode (extra 2) for
 * a result. A result code of 410 for request 2, 5 or 6 proceeds to the agreement. Any other result
 * clears the stored barcode number and auth key and keeps the user here. The restore-only, list
 * and alert dialogs report back through the listener methods implemented here.
 */
package net.velnebex.passport.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.ListDialogFragment;
import net.velnebex.passport.android.dialog.RestoreOnlyDialogFragment;
import net.velnebex.passport.android.my.R;

import app.client.core.base.BaseActivity;

public class IntroductionActivity extends BaseActivity
implements RestoreOnlyDialogFragment.RestoreCompleteListener, ListDialogFragment.ItemListener,AlertDialogFragment.ResultListener {

    @Override
    public void onButtonClicked(int id, int request) {
        // Only dialog id 1 leads on; other alert dialog ids are ignored.
        if(id == 1){
            goToAgreement();
        }
    }

    public View.OnClickListener startClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            goToAgreement();

            // Disabling the tapped button stops a second tap from launching AgreementActivity
            // again while this activity is finishing.
            v.setEnabled(false);
        }
    };

    public void goToAgreement() {
        Intent intent =new Intent(this,AgreementActivity.class);
        startActivity(intent);
        // Finishing removes the introduction screen, so going back from the agreement screen does
        // not return here.
        finish();
    }

    @Override
    public void onRestoreFinished() {
        goToAgreement();
    }

    public View.OnClickListener restoreClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Dialog id 1 is what onItemSelected checks; the option order sets the positions,
            // Apple at 0 and Google at 1.
            ListDialogFragment fragment = ListDialogFragment.createList(null,
                    1,
                    getString(R.string.intro_restore_title),
                    new String[]{getString(R.string.intro_restore_apple),
                            getString(R.string.intro_restore_google)
                    });

            fragment.show(getSupportFragmentManager(), "ListDialogFragment");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        findViewById(R.id.introduction_start_button).setOnClickListener(startClickListener);
        findViewById(R.id.introduction_restore_button).setOnClickListener(restoreClickListener);
        // Sets the application-wide active flag on MujiApplication.instance to false each time
        // this screen is created.
        MujiApplication.instance.active = false;

        // プログレスバー非表示
        findViewById(R.id.introduction_loading).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6 is the Apple restore and 5 the Google restore started in onItemSelected; 2 is
        // handled the same way.
        if (requestCode == 2 ||
                requestCode == 5 ||
                requestCode == 6) {
            if (resultCode == 410) {
                goToAgreement();
            } else {
                // Any other result, including a cancel, removes the stored barcode number and app
                // auth key from the default preferences and leaves the user on this screen.
                SharedPreferences sharedpre = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedpre.edit();
                editor.remove("barcodeNo");
                editor.commit();

                SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.remove("app_auth_key");
                editor2.commit();


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested on every resume, not only at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onItemSelected(int id, int position, String title) {
        if (id == 1) {

            Intent i =null;
            switch (position) {
                case 0:
                    // アプリの引き継ぎ案内：apple認証
                    i = new Intent(this, AppleLoginActivity.class);
                    i.putExtra("googleProcessingType", 2);
                    startActivityForResult(i, 6);
                    break;

                case 1:
                    // アプリの引き継ぎ案内：Google認証
                    i = new Intent(this, GoogleLoginActivity.class);
                    i.putExtra("googleProcessingType", 2);
                    startActivityForResult(i, 5);
                    break;
                default:
                    break;
            }
        }
    }
}
