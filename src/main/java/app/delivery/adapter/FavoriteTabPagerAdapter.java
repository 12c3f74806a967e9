package app.delivery.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.favorite.FavoriteTabArticleFragment;

/**
 * お気に入りタブ用Adapter
 **/

public class FavoriteTabPagerAdapter extends FragmentPagerAdapter {

    public CharSequence titles[];
    public Context context;

    public FavoriteTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm, 0);
        this.context = context;

        // There is one title, so there is exactly one tab. A new title needs a matching case in getItem.
        titles = new CharSequence[]{context.getString(R.string.favorite_tab_name_article)};
    }

    // 表示するタブの数
    @Override
    public int getCount() {
        // The count follows titles, so it must stay in step with the cases in getItem.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // 表示するタブに応じたFragmentを生成して返す。
        switch (position) {
            // お気に入り記事
            case 0:
                return new FavoriteTabArticleFragment();
        }
        // Any position other than 0 returns null.
        return null;
    }

}
