/*
 * Shows the account-link settings screen: it displays the stored member barcode number and
 * switches the Google and Apple buttons between a link state and an unlink state. onStart calls
 * loadLinkInfo, which fetches the account through AccountApi, stores it in linkInfo and calls
 * updateLoginButton for codes 7 (Google) and 8 (Apple); that method sets each button's look and
 * click listener. Unlinking runs showUnlinkDialog, then onPositiveSelected, then
 * SnsLinkApi.requestUnlink with an UnlinkCallback, which reloads the links and shows a result
 * dialog. Login results from onActivityResult or onResultReceived go to handleLoginResult, which
 * reloads on success. onStop cancels accountRequest, so it relies on onStart having assigned it
 * first.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.api.request.SnsLinkApi;
import app.model.Account;
import app.login.AppleLoginClickListener;
import app.login.GoogleLoginClickListener;
import app.login.SignUpOptionClickListener;
import app.account.support.AccountLinkType;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.SelectDialogFragment;
import net.velnebex.passport.android.dialog.SnsConnectAlreadyDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.web.GeneralWebFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Registers as listener for the confirm dialog (SelectionListener) and the already-connected
 * dialog, so their selections come back to the methods below.
 */
public class SignUpSettingsFragment extends MujiBaseFragment
    implements SelectDialogFragment.SelectionListener,
    SnsConnectAlreadyDialogFragment.AlreadyConnectListener {
	
  /** アカウント情報取得リクエスト */
  public AccountApi accountRequest;

  /** レイアウト */
  public View rootView;
  
  /** 連携状況 */
  public Account linkInfo;
  
  /**
   * Handles the reply to one unlink request; linkType ties the reply to a button, and
   * onPositiveSelected creates it with 7 for Google or 8 for Apple.
   */
  public class UnlinkCallback implements ResponseCallback {

    public int linkType;

    public UnlinkCallback(int linkType) {
      this.linkType = linkType;
    }

    @Override
    public void onSuccess(JSONObject result) {
      // A null activity means the fragment is detached, so nothing below may touch views,
      // resources or dialogs.
      if (getActivity() == null) {
        return;
      }
      requestName();

      AppUtils.log();

      if (linkType == 1) {
        dismissUnlinkState(SignUpSettingsFragment.this);
      }

      // The button is switched to the link state at once, before the refetch returns;
      // loadLinkInfo's onSuccess then sets both buttons again from server data.
      reloadLinkInfo(SignUpSettingsFragment.this);
      updateLoginButton(linkType, false);

      // 100ms後に progress を消して完了ダイアログを表示する
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // showProgress checks for a null activity itself, so hiding the progress can safely come
          // before the detach check.
          setProgressVisible(SignUpSettingsFragment.this, false);
          if (getActivity() == null) {
            return;
          }
          // The success alert targets this fragment with request code 0.
          AlertDialogFragment.createWithTargetMessage(SignUpSettingsFragment.this,
              0,
              getString(R.string.recovery_settings_unlink_success))
              .display(getFragmentManager());
        }
      }, 100);
    }

    @Override
    public void onFailure(String errorMessage) {
      // Progress is hidden before the detach check, so even a failure that arrives after detaching
      // reaches the null-safe showProgress.
      setProgressVisible(SignUpSettingsFragment.this, false);
      requestName();

      AppUtils.log();
      if (getActivity() == null) {
        return;
      }
      showAlertDialog(getString(R.string.api_error_message_failed));
    }

    @Override
    public void onErrorCode(int errorCode) {
      setProgressVisible(SignUpSettingsFragment.this, false);
      requestName();

      AppUtils.log();
      if (getActivity() == null) {
        return;
      }
      showAlertDialog(getString(R.string.api_error_message_failed));
    }

    /**
     * Maps the link type to an AccountLinkType request name: 4 gives Facebook, 7 Google, 8 Apple,
     * and any other value an empty string.
     */
    public final String requestName() {
      if (4 == linkType)
        return AccountLinkType.UNLINK_DIALOG_FACE_BOOK.getRequestName();
      else if (7 == linkType)
        return AccountLinkType.UNLINK_DIALOG_GOOGLE.getRequestName();
      else if (8 == linkType)
        return AccountLinkType.UNLINK_DIALOG_APPLE.getRequestName();
      return "";
    }
  }

  
  @Override
  public void initViews() {
    hideActionBarViews();
    setActionBarTitleWithDescription(getString(R.string.link_information_title), getString(R.string.accessibility_link_information_title));
    showBackButton();
  }
  
/**
 * ヘルプボタンタップ
 */
@Override
public void onHelpRequested(int index) {
  // Builds the help page URL from two string resources, the site domain and the help path.
  String url = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_ec_site_top_domain), MujiApplication.appContext.getString(R.string.web_url_show_help), false);
  Bundle arguments = new Bundle();
  arguments.putString("url", url);
  arguments.putBoolean("noTitle", true);
  // The URL and the noTitle flag are handed to GeneralWebFragment as arguments and the page opens
  // modally.
  openModalWithArguments(GeneralWebFragment.class, arguments);
}
  


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment machinery attaches the returned view to the
    // container itself.
    rootView = inflater.inflate(R.layout.settings, container, false);
    // 会員ID取得
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Reads the member number stored under "barcodeNo"; a missing key gives "", and the check
    // below also turns a stored null into "".
    String barcodeNumber = sp.getString("barcodeNo", "");
    if (barcodeNumber == null || barcodeNumber.equals("")) {
      barcodeNumber = "";
    }
    TextView passportIdView = rootView.findViewById(R.id.mujiPassportId);
    passportIdView.setText(barcodeNumber);
    passportIdView.setContentDescription(AppUtils.separateCharacters(getContext(), barcodeNumber));
    // The back button is in the activity's layout, not in rootView, so it is looked up through the
    // activity.
    View backButton = getActivity().findViewById(R.id.buttonBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Login results can arrive here or through onResultReceived; both go to the same handler.
    handleLoginResult(requestCode, resultCode, data);
  }


  @Override
  public void onStart() {
    super.onStart();
    // Refetching on every start keeps the buttons current after returning from login screens, and
    // assigns the accountRequest that onStop cancels.
    loadLinkInfo();
  }

  @Override
  public void onStop() {
    // Cancelling the pending fetch keeps its callback from updating buttons after the fragment has
    // stopped.
    accountRequest.cancel();
    super.onStop();
  }

  /**
   * These static helpers let UnlinkCallback reach the fragment's own methods through an explicit
   * instance.
   */
  public static void dismissUnlinkState(SignUpSettingsFragment fragment) {
    fragment.clearCookies();
  }

  public static void reloadLinkInfo(SignUpSettingsFragment fragment) {
    fragment.loadLinkInfo();
  }

  public static void setProgressVisible(SignUpSettingsFragment fragment, boolean isVisible) {
    fragment.showProgress(isVisible);
  }

  public final void showProgress(boolean isVisible) {
    // Does nothing when the fragment is detached or the activity has no mainProgressView.
    if (getActivity() != null && getActivity().findViewById(R.id.mainProgressView) != null)
      getActivity().findViewById(R.id.mainProgressView).setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens LoginFragment with this fragment as target and the LOGIN code as request code;
   * handleLoginResult matches that code when the result returns.
   */
  public static void openLogin(SignUpSettingsFragment fragment, int linkType) {
    Bundle arguments = new Bundle();

    // ログイン種別を渡す
    arguments.putInt("login_type", linkType);
    fragment.openFragment(new LoginFragment(), arguments, fragment, AccountLinkType.LOGIN.getCode());
  }

  /**
   * 連携解除の確認ダイアログを表示する
   */
  public static void showUnlinkDialog(SignUpSettingsFragment fragment, int linkType) {
    // Example: linkType 7 gives the Google unlink code, 8 the Apple code, any other value 0;
    // onPositiveSelected acts only on the first two.
    String title = fragment.getString(R.string.link_information_unlink_title);
    String positive = fragment.getString(R.string.link_information_unlink_positive);
    String negative = fragment.getString(R.string.link_information_unlink_negative);
    String message = fragment.getString(R.string.link_information_unlink_dialog);
    int dialogCode;
    if (linkType == 7) {
      dialogCode = AccountLinkType.UNLINK_DIALOG_GOOGLE.getCode();
    } else if (linkType == 8) {
      dialogCode = AccountLinkType.UNLINK_DIALOG_APPLE.getCode();
    } else {
      dialogCode = 0;
    }
    SelectDialogFragment.newInstance(fragment, dialogCode, positive, negative, title, message, new Bundle())
        .display(fragment.getFragmentManager());
  }

  /**
   * Choosing no needs no action beyond the dialog closing.
   */
  @Override
  public void onNegativeSelected(int dialogCode, int which, Bundle arguments) {
  }

  @Override
  public void onPositiveSelected(int dialogCode, int which, Bundle arguments) {
    // 解除の確認ダイアログではい
    if (AccountLinkType.UNLINK_DIALOG_GOOGLE.getCode() == dialogCode) {
      // A null linkInfo means the account fetch has not yet succeeded, so the tap is ignored and
      // no progress is shown.
      if(linkInfo == null){
        return;
      }
      showProgress(true);
      // Sends the provider name "google"; UnlinkCallback(7) routes the reply back to the Google
      // button.
      new SnsLinkApi(getActivity()).requestUnlink(new UnlinkCallback(7), "google", "");
    } else if (AccountLinkType.UNLINK_DIALOG_APPLE.getCode() == dialogCode) {
      if(linkInfo == null){
        return;
      }
      showProgress(true);
      // Same path as Google, with provider name "apple" and link type 8.
      new SnsLinkApi(getActivity()).requestUnlink(new UnlinkCallback(8), "apple", "");
    }
  }

  /**
   * Cancelling the dialog leaves link state unchanged.
   */
  @Override
  public void onCancelRequested(int dialogCode) {
  }

  @Override
  public void onResultReceived(int requestCode, int resultCode, Intent data) {
    handleLoginResult(requestCode, resultCode, data);
  }

  /**
   * Each call replaces accountRequest, so onStop cancels only the latest fetch.
   */
  public final void loadLinkInfo() {
    accountRequest = new AccountApi(getActivity());
    accountRequest.fetchAccountInfo(new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject json) {
        AppUtils.log();
        // Builds the account from the response and sets both buttons from its hasGoogleId and
        // hasAppleId flags.
        linkInfo = new Account(json);

        updateLoginButton(7, linkInfo.hasGoogleId());
        updateLoginButton(8, linkInfo.hasAppleId());
      }

      @Override
      public void onFailure(String errorMessage) {
        // Errors are only logged; the buttons keep whatever state they had.
        AppUtils.log();
      }

      @Override
      public void onErrorCode(int errorCode) {
        AppUtils.log();
      }

    }, true);
  }

  public final void handleLoginResult(int requestCode, int resultCode, Intent data) {
    // Results with any other request code are ignored.
    if (requestCode == AccountLinkType.LOGIN.getCode()) {
      if (resultCode == Activity.RESULT_OK) {
        data.getStringExtra("type");
        // A successful login reloads link state so the provider button switches to unlink.
        loadLinkInfo();
      } else {
        // Result code 2 closes the whole host activity; other non-OK codes do nothing.
        if (resultCode == 2) {
          getActivity().finish();
        }
      }
    }
  }

  /**
   * Example: (7, true) gives the Google button the unlink label, white text, the unlink background
   * and a SignUpOptionClickListener; (7, false) gives the settings label, gray text and a
   * GoogleLoginClickListener.
   */
  public final void updateLoginButton(int linkType, boolean isLoggedIn) {
    Button button = (Button) findLoginButton(linkType);

    if(isLoggedIn) {
      button.setText(getString(R.string.unlink_button));
      button.setContentDescription(getString(R.string.accessibility_unlink_button));
      button.setTextColor(getResources().getColor(R.color.white));
      button.setBackground(getResources().getDrawable(R.drawable.unlink_material_button));
    } else {
      button.setText(getString(R.string.settings_button));
      button.setContentDescription(getString(R.string.accessibility_settings_button));
      button.setTextColor(getResources().getColor(R.color.gray500));
      button.setBackground(getResources().getDrawable(R.drawable.setting_material_button));
    }
    // Looks up the same view again to attach the click listener that matches the new state.
    View loginButton = findLoginButton(linkType);
    if (isLoggedIn) {
      loginButton.setOnClickListener(new SignUpOptionClickListener(this, linkType));
    } else if (linkType == 7) {
      loginButton.setOnClickListener(new GoogleLoginClickListener(SignUpSettingsFragment.this));
    } else if (linkType == 8) {
      loginButton.setOnClickListener(new AppleLoginClickListener(SignUpSettingsFragment.this));
    }
  }

  /**
   * Maps 7 to the Google button id, 8 to the Apple button id, and any other value to -1.
   */
  public final View findLoginButton(int linkType) {
    return rootView.findViewById(linkType == 7 ? R.id.google_login_button :
            linkType == 8 ? R.id.apple_login_button : -1);
  }
}
