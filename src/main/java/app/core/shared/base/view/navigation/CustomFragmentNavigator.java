package app.core.shared.base.view.navigation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

/**
 * The fragment navigator of the main screen's nav host. Registered under the name "fragment", so
 * the graph's fragment destinations use it.
 */
@Navigator.Name("fragment")
public class CustomFragmentNavigator extends FragmentNavigator {

    public CustomFragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
    }
}
