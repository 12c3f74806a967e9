/*
 * Asks the user to confirm removing one favorite event. On OK it hands the event and its ID to
 * FavoriteEventAdapter, which sends the delete request and later removes the row when the response
 * comes back.
 */
package app.delivery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.model.favorite.FavoriteEvent;
import net.velnebex.passport.android.my.R;

public class EventDeleteClickListener extends DebounceClickListener {

    public final FavoriteEventAdapter adapter;
    public final String eventId;
    public final FavoriteEvent event;

    public EventDeleteClickListener(FavoriteEventAdapter favoriteEventAdapter, FavoriteEvent event, String eventId) {
        this.adapter = favoriteEventAdapter;
        this.event = event;
        this.eventId = eventId;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Deleteボタンを押す->確認ダイアログを出して,okを押す-> お気に入りから消す
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(adapter.context.getString(R.string.favorite_delete_button_message))
                .setCancelable(true)
                .setPositiveButton(adapter.context.getString(R.string.favorite_delete_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter's response callback finds the row to drop through
                        // selectedEvent, so it must be set before the request goes out. A later
                        // confirmation on another card replaces it.
                        adapter.selectedEvent = event;
                        adapter.deleteFavoriteEvent(eventId);
                    }
                })
                .setNegativeButton(adapter.context.getString(R.string.favorite_delete_button_cancel), null);
        builder.create().show();
    }

}
