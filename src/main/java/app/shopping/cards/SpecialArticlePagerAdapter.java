/*
 * Supplies one page per special article to a ViewPager. instantiateItem inflates a fresh page,
 * starts its image load with a PagerImageCallback, sets imageName as the content description,
 * attaches a SpecialArticleClickListener when detailUrl is present, and adds the page to the
 * container. destroyItem removes it again. The page view itself is the key object the pager
 * tracks, and isViewFromObject matches on it.
 */
package app.shopping.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cache.ImageLoader;

import java.util.List;

import net.velnebex.passport.android.model.shopping.SpecialArticle;
import net.velnebex.passport.android.my.R;

/**
 * 特集 Adapter
 */
public class SpecialArticlePagerAdapter extends PagerAdapter {

    public List<SpecialArticle> articles;

    public LayoutInflater inflater;

    public Context context;

    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param specialArticles 特集アイテムリスト
     * @param listener 商品カードクリックイベントリスナー
     */
    public SpecialArticlePagerAdapter(Context context, List<SpecialArticle> specialArticles, ShoppingActionListener listener) {
        this.context = context;
        // The inflater is fetched once from context and reused for every page.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.articles = specialArticles;
        this.listener = listener;
    }

    /**
     * Pager のページ数を返す
     *
     * @return 特集の件数
     */
    @Override
    public int getCount() {
        // Read live from articles; an empty list gives the pager no pages.
        return this.articles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so identity decides. The
        // pager_item root must be a LinearLayout, or this cast throws.
        return view == (LinearLayout) object;
    }

    /**
     * {@link #context} に基づき、View を生成する
     *
     * @param parent
     * @param position
     * @return view 特集記事の表示View
     */
    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // attachToRoot is false because the page is added to parent explicitly below.
        View view = this.inflater.inflate(R.layout.pager_item, parent, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        View loadingView = view.findViewById(R.id.image_loading);

        // Each page is freshly inflated, so showing the loading view here covers the whole load.
        // The callback hides it only for a non-null bitmap.
        loadingView.setVisibility(View.VISIBLE);
        ImageLoader.showImage(this.context, this.articles.get(position).imageUrl, null,
                imageView, null, -1, -1,
                new PagerImageCallback(this, imageView, loadingView), true);

        imageView.setContentDescription(this.articles.get(position).imageName);

        // No else branch is needed: every page is a new view, so no earlier listener can remain on
        // it.
        if (!TextUtils.isEmpty(this.articles.get(position).detailUrl)) {
            imageView.setOnClickListener(new SpecialArticleClickListener(this,
                    this.articles.get(position).detailUrl));
        }
        // The pager displays only views added here; the same view is returned as the key for
        // isViewFromObject and destroyItem.
        parent.addView(view);
        return view;
    }

    /**
     * view の削除処理
     *
     * @param container container
     * @param position index 削除する配列番
     * @param object object 削除する View image
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // Removing the page's view undoes the addView in instantiateItem; object is the view
        // returned there.
        vp.removeView(view);
    }

}
