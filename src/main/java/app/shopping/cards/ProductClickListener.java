/*
 * Opens the product at a stored position in WebViewActivity through its multiple-choice product
 * intent, after notifying the fragment's card listener.
 */
package app.shopping.cards;

import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class ProductClickListener extends DebounceClickListener {

    public final ShoppingCardAdapter adapter;

    /**
     * Captured when the listener is created. The item is looked up again at tap time, so the tap
     * reads whatever adapter.items holds at this index then.
     */
    public final int position;

    /**
     * @param adapter
     * @param position
     */
    public ProductClickListener(ShoppingCardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base onClick runs first, followed by the cast of listener to
        // ShoppingFragment.CardClickListener, which throws for another listener type. The activity
        // starts only after both.
        super.onClick(view);
        ((ShoppingFragment.CardClickListener) adapter.listener).onCardClick();
        // The intent gets the product's itemCode and itemName and null as the last argument; an
        // index no longer inside items throws here.
        adapter.context.startActivity(
                WebViewActivity.createMultipleChoiceProductIntent(
                        adapter.context,
                        adapter.items.get(this.position).itemCode,
                        adapter.items.get(this.position).itemName,
                        null
                )
        );
    }
}
