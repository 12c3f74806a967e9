/*
 * When a product card is tapped, opens a product page in WebViewActivity, building the intent from
 * the product's jan and item name.
 */
package app.delivery.adapter;

import android.content.Intent;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;

public class ProductLinkClickListener extends DebounceClickListener {

    public final FavoriteProductAdapter adapter;
    public final String url;
    public final String title;

    public ProductLinkClickListener(FavoriteProductAdapter favoriteProductAdapter, String jan, String itemName) {
        this.adapter = favoriteProductAdapter;
        // The jan value is kept in the field named url and passed in that position to
        // createMultipleChoiceProductIntent.
        this.url = jan;
        this.title = itemName;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        Intent intent = WebViewActivity.createMultipleChoiceProductIntent(adapter.context, url, title, null);
        adapter.context.startActivity(intent);
    }

}
