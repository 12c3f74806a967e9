/*
 * Bottom navigation bar that, after every measure pass, sets each menu item to non-shifting and
 * clears its checked flag. On the same pass it refreshes the accessibility descriptions of five
 * destination items. onMeasure gets the menu view through getBottomMenuView, and that method also
 * assigns the descriptions, so they are reapplied each time the view is measured.
 */
package net.velnebex.passport.android.view.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.util.ResourceHelper;

import net.velnebex.passport.android.my.R;

public class BottomNavigationViewHelper extends BottomNavigationView {
    public BottomNavigationViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If getBottomMenuView returns null, the loop's first call throws and the catch below
        // swallows it, so measuring still finishes.
        BottomNavigationMenuView menuView = getBottomMenuView();
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                item.setChecked(false);
            }
        } catch (Exception e) {
            // Ignored
        }
    }
    private BottomNavigationMenuView getBottomMenuView() {
        BottomNavigationMenuView menuView = null;
        try {
            BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
            // The menu view is taken before any description is set, so a missing item id further
            // down still lets the menu view be returned.
            menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);

            findViewById(R.id.my_shop_fragment).setContentDescription(ResourceHelper.getString(R.string.accessibility_bottom_navigation_myshop));
            findViewById(R.id.shopping_fragment).setContentDescription(ResourceHelper.getString(R.string.accessibility_bottom_navigation_product));
            findViewById(R.id.search_fragment).setContentDescription(ResourceHelper.getString(R.string.accessibility_bottom_navigation_search));
            findViewById(R.id.favorite_fragment).setContentDescription(ResourceHelper.getString(R.string.accessibility_bottom_navigation_favorite));
            findViewById(R.id.membership_card_fragment).setContentDescription(ResourceHelper.getString(R.string.accessibility_bottom_navigation_membership_card));
        } catch (Exception e) {
            // Ignored
        }
        return menuView;
    }
}
