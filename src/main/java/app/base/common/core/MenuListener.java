package app.base.common.core;

import android.view.View;

import androidx.core.view.GravityCompat;

import net.velnebex.passport.android.MainActivity;

/**
 * The menu button: opens the side menu drawer.
 */
public class MenuListener implements View.OnClickListener {
    public final MainActivity activity;

    public MenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // START is the leading edge: left in left-to-right layouts, right in right-to-left ones.
        // drawerLayout must already be set on the activity before any click.
        activity.drawerLayout.openDrawer(GravityCompat.START);
    }
}
