/*
 * Shows a read-only list of purchase records with their left and right measurements, loaded page
 * by page through HemmingSettingListRequest. onViewCreated shows the loading indicator and asks
 * for the next page. The success callback takes the loader's items, binds them to a new
 * HemmingSettingAdapter and refreshes the empty state. Failures also refresh the empty state, and
 * onFailure also passes the loader's cache key to the base fragment's network alert helper. The
 * retry path restores the loading views and asks the loader for the next page again.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.api.request.HemmingSettingListRequest;
import app.api.request.PagedListLoader;
import app.model.PurchaseRecord;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.dialog.NetworkAlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class HemmingSettingListFragment extends MujiBaseFragment implements NetworkAlertDialogFragment.ReloadListener {

    /**
     * Starts as an empty list in onCreate so updateEmptyState can read its size before any
     * success; replaced by the loader's items on success.
     */
    public List<PurchaseRecord> items;
    public View rootView;
    public ListView listView;



    public HemmingSettingListRequest hemmingLoader;


    public PagedListLoader.ListListener loaderCallback = new PagedListLoader.ListListener() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            AppUtils.log();
            // items is taken from the loader before the activity check, so a detached fragment
            // still keeps the latest list.
            items = hemmingLoader.getItems();
            if (getActivity() == null) {
                return;
            }

            // Uses the application context for the inflater. A new adapter is built on every
            // success rather than appending to the previous one.
            HemmingSettingAdapter adapter = new HemmingSettingAdapter(getActivity().getApplicationContext(), items);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            updateEmptyState(HemmingSettingListFragment.this);
            rootView.findViewById(R.id.hemming_setting_list_loading).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            updateEmptyState(HemmingSettingListFragment.this);
            // Only onFailure raises the network alert; onError just refreshes the empty state.
            showNetworkAlertIfMissing(loader.buildCacheKey());
        }

        @Override
        public void onError(int errorNumber) {
            AppUtils.log();
            updateEmptyState(HemmingSettingListFragment.this);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hemmingLoader = new HemmingSettingListRequest(getContext());
        hemmingLoader.listener = loaderCallback;
        items = new ArrayList<PurchaseRecord>();
    }

    @Override
    public void onRetry(int requestCode, int errorCode, int resultCode, Bundle bundle) {
        switch(requestCode) {

            case -100:
                // Shows the loading indicator and gray background and hides the no-item message
                // while the page is requested again.
                rootView.findViewById(R.id.hemming_setting_list_loading).setVisibility(View.VISIBLE);


                if(rootView != null) {
                    rootView.findViewById(R.id.hemming_setting_list_gray_background).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.hemming_setting_list_no_item_message).setVisibility(View.GONE);
                }

                // fetchNextPage serves both the first load and retries; which page it requests
                // depends on the loader's own state.
                hemmingLoader.fetchNextPage();
                break;
        }

    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.hemming_setting_list_title));

        showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hemming_setting_list, container, false);
        listView = (ListView)rootView.findViewById(R.id.hemming_setting_list_list_view);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView.findViewById(R.id.hemming_setting_list_loading).setVisibility(View.VISIBLE);

        hemmingLoader.fetchNextPage();
    }


    /**
     * The loading indicator is hidden first on every call. With at least one item, the gray
     * background shows and the no-item message is hidden; with none, the opposite.
     */
    public static void updateEmptyState(HemmingSettingListFragment fragment) {

        fragment.rootView.findViewById(R.id.hemming_setting_list_loading).setVisibility(View.GONE);

        if(fragment.rootView != null) {
            if(fragment.items.size() > 0) {
                fragment.rootView.findViewById(R.id.hemming_setting_list_no_item_message).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.hemming_setting_list_gray_background).setVisibility(View.VISIBLE);
            } else {
                fragment.rootView.findViewById(R.id.hemming_setting_list_no_item_message).setVisibility(View.VISIBLE);
                fragment.rootView.findViewById(R.id.hemming_setting_list_gray_background).setVisibility(View.GONE);
            }
        }
    }


    /**
     * An inner, non-static class, so getView can call the fragment's getString for the formatted
     * labels.
     */
    public class HemmingSettingAdapter extends BaseAdapter {
        public List<PurchaseRecord> items = null;
        public LayoutInflater inflater = null;

        @Override
        public boolean isEnabled(int position) { return false; }

        public HemmingSettingAdapter(Context context, List<PurchaseRecord> record) {
            this.items = record;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows share the id 0; no stable ids are provided.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reuses the recycled row when one is given; otherwise a fresh row is inflated with no
            // parent.
            if (view == null) {
                view = inflater.inflate(R.layout.line_hemming_setting, null);
            }

            PurchaseRecord record = items.get(position);

            TextView materialName = view.findViewById(R.id.hemming_setting_list_item_material_name);
            materialName.setText(record.materialName);

            TextView date = view.findViewById(R.id.hemming_setting_list_item_date);
            // tradeDate must have at least eight characters. The first eight are split 4/2/2 and
            // joined with slashes, so "12345678..." shows as "1234/56/78".
            String dateNoTime = record.tradeDate.substring(0, 8);
            date.setText(dateNoTime.substring(0, 4) + "/" + dateNoTime.substring(4, 6) + "/" + dateNoTime.substring(6, 8));

            TextView getItemName = view.findViewById(R.id.hemming_setting_list_item_name);
            getItemName.setText(record.itemName);

            // 小数点の有無で表示変える
            TextView measurementRight = view.findViewById(R.id.hemming_setting_list_item_measurement_right);
            // A value equal to its int truncation is shown without decimals; any other value is
            // formatted to one decimal. Example: 75.0 shows "75" and 75.5 shows "75.5".
            if ((int)record.measurementRight == record.measurementRight) {
                measurementRight.setText(getString(R.string.hemming_setting_list_item_measurement_right, String.format("%d", (int) record.measurementRight)));
            } else {
                measurementRight.setText(getString(R.string.hemming_setting_list_item_measurement_right, String.format("%.1f", record.measurementRight)));
            }

            TextView measurementLeft = view.findViewById(R.id.hemming_setting_list_item_measurement_left);
            // Same whole-number check as for the right measurement.
            if ((int)record.measurementLeft == record.measurementLeft) {
                measurementLeft.setText(getString(R.string.hemming_setting_list_item_measurement_left, String.format("%d", (int) record.measurementLeft)));
            } else {
                measurementLeft.setText(getString(R.string.hemming_setting_list_item_measurement_left, String.format("%.1f", record.measurementLeft)));
            }

            TextView workName = view.findViewById(R.id.hemming_setting_list_item_work_name);
            // workName is inserted into a format string resource rather than shown raw.
            workName.setText(getString(R.string.hemming_setting_list_item_work_name, record.workName));

            return view;
        }
    }

}
