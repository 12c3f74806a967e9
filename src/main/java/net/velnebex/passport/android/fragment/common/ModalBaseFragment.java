/*
 * Acts as a container that, on first creation, instantiates the fragment class stored under
 * fragmentClass in its arguments. It gives that fragment the same argument bundle and places it in
 * the content container through the child fragment manager, adding a back stack entry.
 */
package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;


import net.velnebex.passport.android.my.R;

public class ModalBaseFragment extends MujiBaseFragment {

    @Override
    public void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.modal_parent_fragment, container, false);

        final Class<? extends Fragment> cls = (Class) getArguments().getSerializable("fragmentClass");
        final String fragmentTag = getArguments().getString("fragmentTag");
        Fragment newFragment;
        // A child already in the container, such as one restored after re-creation, is kept and no
        // second one is added.
        if (getChildFragmentManager().findFragmentById(R.id.content) != null) {
            return v;
        }
        try {
            // newInstance needs a public no-argument constructor; any failure here is logged and
            // the container stays empty.
            newFragment = cls.newInstance();
            newFragment.setArguments(getArguments());
            final FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, newFragment, null);

            // An empty or null tag pushes an unnamed back stack entry.
            if (TextUtils.isEmpty(fragmentTag)) {
                transaction.addToBackStack(null);
            } else {
                transaction.addToBackStack(fragmentTag);
            }
            transaction.commit();
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        return v;
    }
}
