/*
 * Shows the user's stamps in two switchable two-column grids: check-in stamps paged from a
 * CheckinRequest, and country and prefecture stamps from a CountryCheckinRequest. Loading starts
 * in onViewCreated through checkInCallback. After the first page succeeds, the loader's listener
 * is swapped to checkInMoreCallback, so pages fetched by scrolling to the bottom are only appended
 * to the existing adapter. Prefecture data is fetched the first time the toggle switches to that
 * mode. The shared sortMode, loaded flags and item lists are read by updateRecyclers and
 * updateViewVisibility to choose which grid, count and empty message are shown.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import app.util.AppUtils;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import app.api.request.CheckinRequest;
import app.api.request.CountryCheckinRequest;
import app.api.request.PagedListLoader;
import app.shop.checkin.StampListAdapter;
import app.util.TrackingHelper;
import app.model.ShopStamp;
import app.payment.request.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamp Book
 */
public class StampBookFragment extends MujiBaseFragment {

    /**
     * Selects which grid is visible, and is also handed to StampListAdapter so each adapter knows
     * its list kind.
     */
    public enum SortMode {
        CheckIn,
        Prefectures,
    }

    /**
     * Starts in check-in mode, matching the first load in onViewCreated and the page tracked in
     * onResume.
     */
    public SortMode sortMode = SortMode.CheckIn;
    /**
     * Comes from the response's "count" field, not from the number of items loaded so far; stays 0
     * when the field is absent.
     */
    public int totalStampCount;
    /**
     * Number of check-in items the adapter has already been told about; it is the start index for
     * the next notifyItemRangeInserted.
     */
    public int loadedCount;

    public CheckinRequest checkInLoader;
    public CountryCheckinRequest prefectureLoader;

    public List<ShopStamp> checkInItems = new ArrayList<>();
    /**
     * Filled only by prefectureCallback.onSuccess, in this order: countries, then an optional
     * blank stamp, then prefectures.
     */
    public List<ShopStamp> prefectureItems = new ArrayList<>();

    /**
     * Only the check-in adapter is kept, because checkInMoreCallback has to notify it of appended
     * ranges.
     */
    public StampListAdapter checkInAdapter;

    /**
     * These flags decide whether the sort toggle only shows cached data or starts a fetch; error
     * callbacks reset them to false, so the next toggle retries.
     */
    public boolean checkInLoaded = false;
    public boolean prefecturesLoaded = false;

    public View rootView;
    public TextView stampCountView, stampDescriptionView, emptyMessageView;
    public RecyclerView checkInRecycler, prefectureRecycler;
    public ProgressBar loadingBar;
    public SwipeRefreshLayout swipeRefresh;

    // Loads the next check-in page when the check-in stamp list is scrolled to the bottom
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!recyclerView.canScrollVertically(-1)) {
                // List is at the top
                swipeRefresh.setEnabled(false);
            }
            // Together with the check above, refresh is turned off on every scroll event; the
            // block below turns it back on only at the bottom while pages remain.
            if (swipeRefresh.isEnabled()) {
                swipeRefresh.setEnabled(false);
            }
            // If list is at bottom, enable SwipeRefresh while the next page loads
            if (!recyclerView.canScrollVertically(1) && checkInLoader.hasMore) {
                swipeRefresh.setEnabled(true);
                checkInLoader.fetchNextPage();
            }
        }
    };

    // Callback for initial check-ins loading
    public PagedListLoader.ListListener checkInCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int code) {
            AppUtils.log();
            // Hide loading bar, make sure to attempt load again
            loadingBar.setVisibility(View.GONE);
            // Leaving the flag false means a later toggle back to check-in mode calls
            // fetchNextPage again, still through this callback.
            checkInLoaded = false;
            showEmptyMessage();
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            loadingBar.setVisibility(View.GONE);
            checkInLoaded = false;
            showEmptyMessage();
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.log();
            loadingBar.setVisibility(View.GONE);
            // Reset first, so a response without "count" shows 0; for example, {"count":12} shows
            // 12.
            totalStampCount = 0;
            if (object.has("count")) {
                try {
                    totalStampCount = object.getInt("count");
                } catch (JSONException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                    showEmptyMessage();
                    return;
                }
            }
            checkInLoaded = true;
            updateStampCount(true, totalStampCount);
            // Must be swapped before any further page can load; scrolling can only request one
            // once updateRecyclers below has attached scrollListener.
            checkInLoader.listener = checkInMoreCallback;
            checkInItems = checkInLoader.getItems();
            // Sets the baseline for appended pages; for example, a first page of 20 items sets
            // loadedCount to 20.
            loadedCount = checkInItems.size();
            updateRecyclers();
            updateViewVisibility();
        }
    };

    // Callback for subsequent check-ins pages
    public PagedListLoader.ListListener checkInMoreCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int code) {
            AppUtils.log();
            // A failed later page keeps the items already shown and only reports the error.
            showCheckInError(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            showCheckInError(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.log();
            checkInItems = checkInLoader.getItems();
            // The adapter shares the loader's list, so only the new items are announced.
            checkInAdapter.notifyItemRangeInserted(loadedCount, checkInItems.size() - loadedCount);
            // Recording the new size makes the next page start where this one ended; for example,
            // with 20 loaded and 40 now in the list, rows 20 to 39 are inserted and loadedCount
            // becomes 40.
            loadedCount = checkInItems.size();
        }
    };

    // Callback for prefecture stamps loading
    public PagedListLoader.ListListener prefectureCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int code) {
            AppUtils.log();
            loadingBar.setVisibility(View.GONE);
            prefecturesLoaded = false;
            showEmptyMessage();
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            loadingBar.setVisibility(View.GONE);
            prefecturesLoaded = false;
            showEmptyMessage();
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.log();
            loadingBar.setVisibility(View.GONE);
            prefecturesLoaded = true;

            ArrayList<ShopStamp> countries = new ArrayList<>(),
                                 prefectures = new ArrayList<>();
            // Sorts stamps by the length of their code: three characters go to countries and two
            // to prefectures. Codes of any other length are dropped.
            for (ShopStamp stamp : prefectureLoader.getItems()) {
                if (stamp.countryPrefCode.length() == 3) {
                    countries.add(stamp);
                } else if (stamp.countryPrefCode.length() == 2) {
                    prefectures.add(stamp);
                }
            }

            for (ShopStamp country : countries) {
                prefectureItems.add(country);
            }

            // Keep prefectures starting on a new row of the two-column grid
            boolean insertBlank = countries.size() % 2 == 1;
            // Example: with 3 countries, a blank stamp fills index 3, so the first prefecture
            // lands at index 4, the left cell of row three. With 4 countries nothing is added.
            if (insertBlank) {
                prefectureItems.add(new ShopStamp());
            }

            for (ShopStamp prefecture : prefectures) {
                prefectureItems.add(prefecture);
            }

            // Also rebuilds the check-in grid if it has items, then updateViewVisibility shows the
            // prefecture grid when that mode is active.
            updateRecyclers();
            updateViewVisibility();
        }

    };

    public View.OnClickListener sortToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch swaps which label of each selected and unselected pair is visible, sets
            // the count, tracks the page, and then shows cached data or starts a fetch.
            if (sortMode.equals(SortMode.CheckIn)) {
                sortMode = SortMode.Prefectures;
                rootView.findViewById(R.id.sort_check_in_selected).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.sort_check_in_un_selected).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sort_prefectures_selected).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sort_prefectures_un_selected).setVisibility(View.INVISIBLE);

                // The total count is only shown in check-in mode; the count argument is ignored
                // when hiding.
                updateStampCount(false, totalStampCount);

                new TrackingHelper(getContext()).trackPage(getActivity(),
                        getString(R.string.page_name_stamp_prefectures), new PaymentParams());

                if (prefecturesLoaded) {
                    updateViewVisibility();
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    // prefectureLoader's listener has been prefectureCallback since onCreate, so
                    // the result arrives there.
                    prefectureLoader.fetchNextPage();
                }
            } else {
                sortMode = SortMode.CheckIn;
                rootView.findViewById(R.id.sort_check_in_selected).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sort_check_in_un_selected).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.sort_prefectures_selected).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.sort_prefectures_un_selected).setVisibility(View.VISIBLE);

                updateStampCount(true, totalStampCount);

                new TrackingHelper(getContext()).trackPage(getActivity(),
                        getString(R.string.page_name_stamp_check_in), new PaymentParams());

                if (checkInLoaded) {
                    updateViewVisibility();
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    // Reached only when no first page has succeeded, so checkInLoader.listener is
                    // still checkInCallback and the reply is handled as an initial load.
                    checkInLoader.fetchNextPage();
                }
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Always hide the refresh spinner
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loaders are created here so they outlive view recreation. The prefecture listener is
        // set once, while the check-in listener is set in onViewCreated.
        checkInLoader = new CheckinRequest(getActivity());
        prefectureLoader = new CountryCheckinRequest(getActivity());
        prefectureLoader.listener = prefectureCallback;
    }

    @Override
    public void onResume() {
        // Tracks the check-in page name on every resume, whatever sortMode is.
        new TrackingHelper(getContext()).trackPage(getActivity(),
                getString(R.string.page_name_stamp_check_in), new PaymentParams());
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stamp_fragment, container, false);

        // Create underlines for sort toggle
        TextView checkIn = (TextView) rootView.findViewById(R.id.sort_check_in_un_selected);
        // OR-ing the flag keeps the label's existing paint flags and only adds the underline.
        checkIn.setPaintFlags(checkIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        checkIn.setText(getString(R.string.sort_check_in));
        // Both unselected labels share one listener, and the tapped label is the one currently
        // unselected, so flipping sortMode always lands on the tapped mode.
        checkIn.setOnClickListener(sortToggleListener);

        TextView prefectures = (TextView) rootView.findViewById(R.id.sort_prefectures_un_selected);
        prefectures.setPaintFlags(prefectures.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        prefectures.setText(getString(R.string.sort_prefectures));
        prefectures.setOnClickListener(sortToggleListener);

        stampCountView = (TextView) rootView.findViewById(R.id.stamp_count);
        stampDescriptionView = (TextView) rootView.findViewById(R.id.stamp_description);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.check_in_swipe_refresh);
        checkInRecycler = (RecyclerView) rootView.findViewById(R.id.stamp_recycler_check_in);
        prefectureRecycler = (RecyclerView) rootView.findViewById(R.id.stamp_recycler_prefectures);
        emptyMessageView = (TextView) rootView.findViewById(R.id.stamp_empty_message);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.stamp_loading);
        // Stays visible until the first check-in callback hides it.
        loadingBar.setVisibility(View.VISIBLE);
        swipeRefresh.setOnRefreshListener(refreshListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Begin loading check-ins page
        checkInLoader.listener = checkInCallback;
        // The listener must be set before fetching so the first page reaches checkInCallback
        // rather than checkInMoreCallback.
        checkInLoader.fetchNextPage();
    }

    /**
     * Creates a fresh adapter on every call. For check-in it also stores the adapter for page
     * appends and attaches scrollListener to drive paging.
     */
    public final void setupRecycler(RecyclerView recycler, List<ShopStamp> stamps, SortMode sort) {
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(true);
        // Two columns is the width the blank stamp in prefectureCallback pads against.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));

        if (SortMode.CheckIn.equals(sort)) {
            checkInAdapter = new StampListAdapter(getContext(), stamps, sort);
            recycler.setAdapter(checkInAdapter);
            recycler.addOnScrollListener(scrollListener);
        } else {
            recycler.setAdapter(new StampListAdapter(getContext(), stamps, sort));
        }

        recycler.getAdapter().notifyDataSetChanged();
    }

    public void updateRecyclers() {
        // An empty list skips setup, leaving the grid without a new adapter; updateViewVisibility
        // then shows the empty message instead.
        if (checkInItems.size() != 0) {
            setupRecycler(checkInRecycler, checkInItems, SortMode.CheckIn);
        }
        if (prefectureItems.size() != 0) {
            setupRecycler(prefectureRecycler, prefectureItems, SortMode.Prefectures);
        }
    }

    public void updateViewVisibility() {
        if (sortMode.equals(SortMode.CheckIn)) {
            // Show Check-in stamps
            stampDescriptionView.setVisibility(View.VISIBLE);
            stampDescriptionView.setText(getString(R.string.stamp_description_check_in));
            stampDescriptionView.setContentDescription(getString(R.string.accessibility_stamp_description_check_in));
            if (checkInItems.size() != 0) {
                // Check-ins exists, show them
                checkInRecycler.setVisibility(View.VISIBLE);
                prefectureRecycler.setVisibility(View.INVISIBLE);
                emptyMessageView.setVisibility(View.INVISIBLE);
            } else {
                // No check-ins exist, show empty message
                checkInRecycler.setVisibility(View.GONE);
                prefectureRecycler.setVisibility(View.INVISIBLE);
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Show Prefecture stamps
            updateStampCount(false, prefectureItems.size());
            if (prefectureItems.size() != 0) {
                // Prefecture stamps exist, show them
                checkInRecycler.setVisibility(View.INVISIBLE);
                prefectureRecycler.setVisibility(View.VISIBLE);
                emptyMessageView.setVisibility(View.INVISIBLE);
                stampDescriptionView.setText(getString(R.string.stamp_description_prefectures));
                stampDescriptionView.setContentDescription(getString(R.string.accessibility_stamp_description_prefectures));
                stampDescriptionView.setVisibility(View.VISIBLE);
            } else {
                // No prefecture stamps exist, show empty message
                checkInRecycler.setVisibility(View.INVISIBLE);
                prefectureRecycler.setVisibility(View.GONE);
                emptyMessageView.setVisibility(View.VISIBLE);
                // Clearing the text and content description keeps the hidden view from carrying
                // the check-in wording.
                stampDescriptionView.setText("");
                stampDescriptionView.setContentDescription("");
                stampDescriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used on load failures; unlike the empty branches of updateViewVisibility, it also hides the
     * count and both grids.
     */
    public void showEmptyMessage() {
        // Hide the stamp views and show the empty message
        stampCountView.setVisibility(View.GONE);
        stampDescriptionView.setVisibility(View.GONE);
        checkInRecycler.setVisibility(View.GONE);
        prefectureRecycler.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    public void showCheckInError(String message) {
        showAlertDialog(message);
    }

    public void showPrefectureError(String message) {
        showAlertDialog(message);
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getContext().getString(R.string.stamp_fragment),
                getString(R.string.accessibility_stamp_fragment));
        showBackButton();
    }

    /**
     * When showing is false only the visibility changes; otherwise count fills the visible text
     * and the accessibility text, for example 12 into stamp_count.
     */
    public final void updateStampCount(boolean showing, int count) {
        if (showing) {
            stampCountView.setVisibility(View.VISIBLE);
            stampCountView.setText(getContext().getString(R.string.stamp_count, count));
            stampCountView.setContentDescription(getContext().getString(R.string.accessibility_stamp_count, count));
        } else {
            stampCountView.setVisibility(View.GONE);
        }
    }
}
