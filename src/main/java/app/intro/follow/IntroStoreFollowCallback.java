/*
 * Listener for a paged list load on the intro store-follow screen. However the load ends, whether
 * it succeeds with a JSON body, the loader fails or an error code comes back, it logs, hides the
 * loading indicator in the fragment's view and then shows nearby stores.
 */
package app.intro.follow;

import app.util.AppUtils;
import app.api.request.PagedListLoader;


import net.velnebex.passport.android.view.fragment.intro.IntroStoreFollowFragment;

import org.json.JSONObject;

public class IntroStoreFollowCallback implements PagedListLoader.ListListener {

	public final IntroStoreFollowFragment fragment;

	public IntroStoreFollowCallback(IntroStoreFollowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject jsonObject){
		AppUtils.log();
		// Passes the fragment's current view at callback time. The JSON body itself is not read
		// here.
		IntroStoreFollowFragment.updateLoadingVisibility(fragment, fragment.getView(), false);
		IntroStoreFollowFragment.showNearbyStores(fragment);
	}
	@Override
	public void onFailure(PagedListLoader<?> loader){
		AppUtils.log();
		IntroStoreFollowFragment.updateLoadingVisibility(fragment, fragment.getView(), false);
		IntroStoreFollowFragment.showNearbyStores(fragment);
	}
	@Override
	public void onError(int code){
		AppUtils.log();
		IntroStoreFollowFragment.updateLoadingVisibility(fragment, fragment.getView(), false);
		IntroStoreFollowFragment.showNearbyStores(fragment);
	}
}
