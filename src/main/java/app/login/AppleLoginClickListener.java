/*
 * Click handler that starts AppleLoginActivity from the sign-up settings fragment. It passes
 * processing type 1 under the googleProcessingType extra key, which is the same key and value the
 * Google listener sends.
 */
package app.login;

import android.content.Intent;
import android.view.View;

import net.velnebex.passport.android.AppleLoginActivity;
import net.velnebex.passport.android.fragment.other.SignUpSettingsFragment;

public class AppleLoginClickListener implements View.OnClickListener {
    public final SignUpSettingsFragment fragment;

    public AppleLoginClickListener(SignUpSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent apple_intent = new Intent(fragment.getContext(), AppleLoginActivity.class);
        apple_intent.putExtra("googleProcessingType", 1);
        fragment.startActivity(apple_intent);
    }
}
