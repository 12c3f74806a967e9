/*
 * Supplies the pages of the shop tab pager: a single page, titled from my_shop_tab_name_all,
 * backed by a new MyShopTabAllFragment.
 */
package app.myshop.favorite;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.myshop.MyShopTabAllFragment;

public class MyShopPagerAdapter extends FragmentPagerAdapter {

    public Context context;

    public CharSequence titles[];

    public MyShopPagerAdapter(FragmentManager fragmentManager, Context context) {
        // The second argument is the behavior flag handed to FragmentPagerAdapter.
        super(fragmentManager, 1);
        this.context = context;
        titles = new CharSequence[]{
                context.getString(R.string.my_shop_tab_name_all)
        };
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyShopTabAllFragment();
        }
        // Any position other than 0 yields null. getCount returns titles.length, which is 1, so
        // only position 0 is requested.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
