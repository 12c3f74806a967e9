package app.delivery.adapter;

import android.content.Intent;
import android.view.View;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import widget.ui.DebounceClickListener;

/**
 * Opens an event's detail URL in WebViewActivity under its name. The event is read from
 * adapter.events by position when the click happens.
 */
public class DeliveryLinkClickListener extends DebounceClickListener {
    public final FavoriteEventAdapter adapter;
    public final int position;

    @Override public void onClick(View v) {
        super.onClick(v);
        Intent inIntent = WebViewActivity.createIntent(adapter.context, adapter.events.get(position).eventDetailUrl, adapter.events.get(position).eventName, adapter.events.get(position).eventDetailUrl);
        adapter.context.startActivity(inIntent);
    }

    public DeliveryLinkClickListener(FavoriteEventAdapter ea, int pos) {
        adapter = ea;
        position = pos;
    }
}
