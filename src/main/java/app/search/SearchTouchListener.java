/*
 * Clears focus from the fragment's searchView on any touch of the view it is attached to. It
 * returns false, so the touch is not consumed and still reaches the view's normal handling.
 */
package app.search;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.view.fragment.search.SearchFragment;

public class SearchTouchListener implements View.OnTouchListener {

    @NonNull
    public final SearchFragment fragment;

    public SearchTouchListener(@NonNull SearchFragment searchFragment) {
        fragment = searchFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // SearchViewのフォーカスを消す
        fragment.searchView.clearFocus();

        return false;
    }
}
