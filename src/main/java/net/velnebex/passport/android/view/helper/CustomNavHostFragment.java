/*
 * Nav host whose fragment navigator is a CustomFragmentNavigator, built from this host's child
 * fragment manager and its own view id as the container for destination fragments.
 */
package net.velnebex.passport.android.view.helper;

import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import app.core.shared.base.view.navigation.CustomFragmentNavigator;

public class CustomNavHostFragment extends NavHostFragment {
    @Override
    public Navigator<? extends FragmentNavigator.Destination> createFragmentNavigator() {
        return new CustomFragmentNavigator(requireContext(), super.getChildFragmentManager(), super.getId());
    }
}
