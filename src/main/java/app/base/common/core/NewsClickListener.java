/*
 * Click handler that changes state on MainActivity directly, so it keeps the balloon hidden for
 * the rest of the activity's life.
 */
package app.base.common.core;

import android.view.View;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.view.activity.WebViewActivity;

/**
 * The important-news balloon: opens the notices page and hides the balloon.
 */
public class NewsClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public NewsClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        activity.importantNewsBalloon.setVisibility(View.GONE);
        // UserInfoCallback checks this flag, so later account refreshes keep the balloon hidden
        // even while unread important news remains.
        activity.balloonDismissed = true;
        activity.startActivity(WebViewActivity.createIntent(activity, url, null, null));
    }
}
