/*
 * Opens a suggestion when its button is tapped. Category kinds go to
 * SearchFragment.openSuggestDestination with the URL, and every other kind starts WebViewActivity
 * with the URL and name. Both branches cast the adapter's callback to
 * SearchFragment.SuggestCallbackHandler and clear the search field's focus first.
 */
package app.shop.suggest;

import android.view.View;

import app.model.Reference;
import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.search.SearchFragment;

public class SuggestClickListener extends DebounceClickListener
{
    public final SuggestAdapter listener;
    public final int type;
    public final String url;
    public final String name;

    public SuggestClickListener(SuggestAdapter listener, int type, String url, String name)
    {
        this.listener = listener;
        this.type = type;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        // type is compared with the int from Reference.Kind.CATEGORY.getType(); any other value
        // takes the WebViewActivity branch, which passes null as the last intent argument.
        if(Reference.Kind.CATEGORY.getType() == type)
        {
            SearchFragment.SuggestCallbackHandler handler = (SearchFragment.SuggestCallbackHandler) listener.callback;
            handler.fragment.searchEditText.clearFocus();
            SearchFragment.openSuggestDestination(handler.fragment, url);
        }
        else
        {
            SearchFragment.SuggestCallbackHandler handler = (SearchFragment.SuggestCallbackHandler) listener.callback;
            handler.fragment.searchEditText.clearFocus();
            handler.fragment.getContext().startActivity(WebViewActivity.createIntent(handler.fragment.getContext(), url, name, null));
        }
    }
}
