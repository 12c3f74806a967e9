/*
 * Listener for the settlement list load. On success it clears the fragment's current list, takes
 * the list now held by the settlement model and redraws. Loader failure and error codes both go to
 * onLoadFailed.
 */
package app.veldavel.settlement;

import app.util.AppUtils;
import app.api.request.PagedListLoader;


import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

import org.json.JSONObject;

public class SettlementSettingsApiCallback implements PagedListLoader.ListListener {

    public final SettlementSettingsFragment fragment;

    public SettlementSettingsApiCallback(SettlementSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        AppUtils.log();
        fragment.settlementList.clear();
        // The JSON body is not read. Data comes from settlementModel, so the model must already
        // hold the parsed list when this fires.
        fragment.settlementList = fragment.settlementModel.getSettlementList();
        // Redraws only after the field points at the new list, so the view shows the model's
        // entries.
        fragment.updateView();
    }

    @Override
    public void onFailure(PagedListLoader<?> pagedListLoader) {
        AppUtils.log();
        SettlementSettingsFragment.onLoadFailed(fragment);
    }

    @Override
    public void onError(int code) {
        AppUtils.log();
        SettlementSettingsFragment.onLoadFailed(fragment);
    }
}
