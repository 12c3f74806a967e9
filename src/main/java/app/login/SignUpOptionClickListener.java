/*
 * Click handler for a sign-up option. Type 1 opens the login screen through openLogin with code 6,
 * and any other type has SignUpSettingsFragment show the unlink dialog for that type.
 */
package app.login;

import android.view.View;

import net.velnebex.passport.android.fragment.other.SignUpSettingsFragment;

public class SignUpOptionClickListener implements View.OnClickListener {

  public final int optionType;
  public final SignUpSettingsFragment fragment;

  public SignUpOptionClickListener(SignUpSettingsFragment fragment, int optionType) {
    this.fragment = fragment;
    this.optionType = optionType;
  }

  @Override
  public void onClick(View v) {
    if (optionType == 1) {
      SignUpSettingsFragment.openLogin(fragment, 6);
    } else {
      SignUpSettingsFragment.showUnlinkDialog(fragment, optionType);
    }
  }

}
