package app.base.common.core;

import android.view.View;

import app.api.request.ResponseCallback;
import app.model.Account;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;

import org.json.JSONObject;

/**
 * Account info fetched when MainActivity resumes: shows the important-news balloon while there is
 * unread important news the user has not closed, redraws the menu icon and refreshes the side menu.
 */
public class UserInfoCallback implements ResponseCallback {
    public final MainActivity activity;

    public UserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Account account = new Account(response);
        activity.importantNewsBalloon.setVisibility(account.unreadImportantNews > 0
                && !activity.balloonDismissed ? View.VISIBLE : View.GONE);
        MainActivity.refreshActionBarIcon(activity);
        MujiApplication.refreshAll();
    }

    @Override
    public void onErrorCode(int errorCode) {
        MujiApplication.refreshAll();
    }

    @Override
    public void onFailure(String errorMessage) {
        MujiApplication.refreshAll();
    }
}
