/*
 * Opens a maintenance message's detail page in WebViewActivity, passing the message text as the
 * title.
 */
package app.shopping.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class MaintenanceClickListener extends DebounceClickListener {

    public final MaintenanceAdapter adapter;

    public final String url;

    public final String title;

    /**
     * @param adapter
     * @param url
     * @param title
     */
    public MaintenanceClickListener(MaintenanceAdapter adapter, String url, String title) {
        this.adapter = adapter;
        this.url = url;
        this.title = title;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base class's onClick runs first. The cast of listener to
        // ShoppingFragment.CardClickListener follows and throws for any other
        // ShoppingActionListener type, so the activity starts only after the fragment has been
        // notified.
        super.onClick(view);
        ((ShoppingFragment.CardClickListener) adapter.listener).onCardClick();
        Context ctx = adapter.context;
        // Unlike the free-area and banner listeners, a title is passed here. url fills both the
        // page argument and the last argument.
        Intent intent = WebViewActivity.createIntent(ctx, this.url, this.title, this.url);
        adapter.context.startActivity(intent);
    }
}
