/*
 * Click handler that starts GoogleLoginActivity from the sign-up settings fragment with processing
 * type 1 in the googleProcessingType extra. It uses the fragment's own startActivity, so the
 * launch is tied to that fragment.
 */
package app.login;

import android.content.Intent;
import android.view.View;

import net.velnebex.passport.android.GoogleLoginActivity;
import net.velnebex.passport.android.fragment.other.SignUpSettingsFragment;

public class GoogleLoginClickListener implements View.OnClickListener {
    public final SignUpSettingsFragment fragment;

    public GoogleLoginClickListener(SignUpSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent google_intent = new Intent(fragment.getContext(), GoogleLoginActivity.class);
        google_intent.putExtra("googleProcessingType", 1);
        fragment.startActivity(google_intent);
    }
}
