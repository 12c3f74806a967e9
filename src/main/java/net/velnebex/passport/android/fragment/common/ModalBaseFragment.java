package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import c.p.d.a;
import c.p.d.c0;


import net.velnebex.passport.android.my.R;

/**
 * Hosts one child fragment whose class arrives in the "fragmentClass" argument. The child receives
 * this fragment's own arguments bundle.
 */
public class ModalBaseFragment extends MujiBaseFragment {

    @Override
    public void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.modal_parent_fragment, container, false);

        // Arguments must be set, and the class needs an accessible no-argument constructor for
        // newInstance.
        final Class<? extends Fragment> cls = (Class) getArguments().getSerializable("fragmentClass");
        final String fragmentTag = getArguments().getString("fragmentTag");
        Fragment newFragment;
        try {
            newFragment = cls.newInstance();
            newFragment.setArguments(getArguments());
            final FragmentManager fragmentManager = getChildFragmentManager();
            final c0 transaction = new a(fragmentManager);
            transaction.m(com.facebook.login.R.id.content, newFragment, null);

            // An empty or missing tag is passed as null.
            if (TextUtils.isEmpty(fragmentTag)) {
                transaction.e(null);
            } else {
                transaction.e(fragmentTag);
            }
            transaction.g();
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        return v;
    }
}
