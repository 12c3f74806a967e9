/*
 * Clears the search view's focus on any touch of the view it is attached to. It returns false, so
 * the touch is not consumed and the view's own handling still runs.
 */
package app.shop.search;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

/**
 * 店舗検索タッチ時のイベント用リスナー
 */
public class ShopSearchTouchListener implements View.OnTouchListener {

    @NonNull
    public final ShopSearchFragment fragment;

    public ShopSearchTouchListener(@NonNull ShopSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // SearchViewのフォーカスを消す
        fragment.searchView.clearFocus();
        return false;
    }
}
