/*
 * Listens to a paged list load for the top fragment and lets navigation continue whatever the
 * outcome. An error code, a failure and a success each log and then call
 * TopFragment.proceedNavigation. The error code, the loader and the response body are never
 * inspected, so a failed load does not stop navigation.
 */
package app.top.callbacks;

import app.util.AppUtils;
import app.api.request.PagedListLoader;

import net.velnebex.passport.android.view.fragment.top.TopFragment;

import org.json.JSONObject;


public class TopFragmentCallback implements PagedListLoader.ListListener
{
    public final TopFragment topFragment;

    public TopFragmentCallback(TopFragment topFragment)
    {
        this.topFragment = topFragment;
    }

    @Override
    public void onError(int error)
    {
        AppUtils.log();
        TopFragment.proceedNavigation(topFragment);
    }

    @Override
    public void onFailure(PagedListLoader<?> loader)
    {
        AppUtils.log();
        TopFragment.proceedNavigation(topFragment);
    }

    @Override
    public void onSuccess(JSONObject response)
    {
        AppUtils.log();
        TopFragment.proceedNavigation(topFragment);
    }
}
