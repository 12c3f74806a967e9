/*
 * Drawer callbacks for MainActivity's side menu, where only the open event does any work, through
 * a static call on MujiApplication. The other three callbacks are empty because the interface
 * requires all four.
 */
package app.base.common.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;

/**
 * Redraws the side menu from the cached account each time the drawer opens.
 */
public class DrawerListener implements DrawerLayout.DrawerListener {
    public final MainActivity activity;

    public DrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // This runs on every open, not once, so the menu shows whatever MujiApplication holds at
        // that moment.
        MujiApplication.refreshAll();
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
