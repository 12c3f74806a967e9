/*
 * Switches the shop search's look with the search view's focus. On focus, it shows
 * fragment.shopSearchBackground and uses the focused separator drawable for the SearchView's
 * background. On losing focus, it hides that background view and restores the plain separator
 * line.
 */
package app.shop.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

public class ShopSearchFocusListener implements View.OnFocusChangeListener {

    @NonNull
    public final ShopSearchFragment fragment;

    @NonNull
    public final SearchView searchView;

    public ShopSearchFocusListener(@NonNull ShopSearchFragment fragment, @NonNull SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(@NonNull View view, boolean hasFocus) {
        if (hasFocus) {
            fragment.shopSearchBackground.setVisibility(View.VISIBLE);
            searchView.setBackgroundResource(R.drawable.search_view_separator_line_on_focused);
        } else {
            fragment.shopSearchBackground.setVisibility(View.GONE);
            searchView.setBackgroundResource(R.drawable.search_view_separator_line);
        }
    }
}
