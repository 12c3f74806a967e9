/*
 * Shows the prepaid introduction screen and records in default shared preferences that it has been
 * seen. The next button starts an account-info fetch while it shows loading and blocks back press
 * on the modal activity. The list-dialog listener opens either the restore-setting screen or a
 * registration web view in a new modal activity. A result for request code 100 closes the hosting
 * activity.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.api.request.AccountApi;
import app.veldavel.settlement.PrepaidDescriptionCallback;
import app.util.ResourceHelper;
import i.a.a.a.tracking.pay.AuthStatusPresenter;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.OnRestartCloseModalActivity;
import net.velnebex.passport.android.dialog.ListDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.hamburger.RestoreSettingNetStoreFragment;
import net.velnebex.passport.android.view.fragment.webview.NetStoreRegisterWebViewFragment;

public class PrepaidDescriptionFragment extends MujiBaseFragment implements ListDialogFragment.ItemListener {

    // view
    public View rootView;

    // ---------------------------------------
    // override
    // ---------------------------------------
    public PrepaidDescriptionFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid_description, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 「次へ」ボタン
        rootView.findViewById(R.id.prepaid_description_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked(PrepaidDescriptionFragment.this);
            }
        });

        // プリペイド説明画面表示フラグ
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editPref = preferences.edit();
        // The flag is written true every time the view is created; commit writes synchronously on
        // the calling thread.
        editPref.putBoolean("isFirstViewPrepaidDescription", true);
        editPref.commit();
    }

    // ---------------------------------------
    // inner methods
    // ---------------------------------------
    public static void onNextClicked(PrepaidDescriptionFragment fragment) {
        // The presenter wraps a PrepaidDescriptionCallback for this fragment, and its
        // corporateCallback receives the account-info reply.
        AuthStatusPresenter mPresenterForCommon = new AuthStatusPresenter(new PrepaidDescriptionCallback(fragment));
        fragment.setLoading(true);
        ((ModalActivity) fragment.getActivity()).backPressEnabled = false;
        // Uses the context held by ResourceHelper.instance rather than this fragment's context.
        AccountApi accountApi = new AccountApi(ResourceHelper.instance.context);
        accountApi.fetchAccountInfo(mPresenterForCommon.corporateCallback, false);
    }

    public static void updateLoading(PrepaidDescriptionFragment fragment, boolean state) {
        fragment.setLoading(state);
    }
    /**
     * Static helper taking the fragment explicitly; it turns back press on the host ModalActivity
     * on or off.
     */
    public static void setModalCloseable(PrepaidDescriptionFragment fragment, boolean state) {
        ((ModalActivity) fragment.getActivity()).backPressEnabled = state;
    }

    public final void setLoading(final boolean active) {
        // Shows or hides the overlay and, once the view exists, toggles FLAG_NOT_TOUCHABLE so the
        // window ignores touches while loading.
        rootView.findViewById(R.id.loading).setVisibility(active ? View.VISIBLE : View.GONE);
        if (getView() == null) {
            return;
        }
        if (active) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    // ---------------------------------------
    // implements
    // ---------------------------------------
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_prepaid_description_title));

        showBackButton();
    }

    @Override
    public void onItemSelected(int listId, int itemIndex, String itemText) {
        // Acts only for list id 1. Item 0 replaces this screen with the restore-setting fragment;
        // item 1 opens the registration web view in a new OnRestartCloseModalActivity, passed by
        // class in the fragmentClass extra. Other ids and indices are ignored.
        if (listId == 1) {
            if (itemIndex == 0) {
                RestoreSettingNetStoreFragment fragment = new RestoreSettingNetStoreFragment();
                replaceContentFragment(fragment);
            } else if (itemIndex == 1) {
                // ネットストア登録画面を表示
                Intent intent = new Intent(getContext(), OnRestartCloseModalActivity.class);
                intent.putExtra("fragmentClass", NetStoreRegisterWebViewFragment.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 100 closes the hosting activity, whatever resultCode or data
        // hold.
        if (requestCode == 100) {
            getActivity().finish();
        }
    }
}
