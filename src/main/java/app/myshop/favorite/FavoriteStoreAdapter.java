/*
 * Feeds a RecyclerView with a follow-prompt row, article cards and at most one nearby-info row,
 * and connects each card's follow control to a chain of helper listeners. A tap on the follower
 * icon, count or ripple area reaches FollowClickListener. Its posted
 * FavoriteStoreFollowToggleRunnable updates items optimistically, then FollowAnimationListener,
 * FollowApiCallback or FollowFailureRunnable call the favorite API, roll back on failure and call
 * notifyItemChanged. The helpers share the adapter's public fields: items is changed in place,
 * context serves dialogs and system services, followApi sends requests and refreshListener runs
 * after a success.
 */
package app.myshop.favorite;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.favorite.FavoriteArticleRequest;
import app.shop.cards.ArticleCardViewHolder;
import app.shop.cards.NoFavoriteShopViewHolder;
import app.util.AppUtils;
import widget.ui.DebounceClickListener;

import java.math.BigDecimal;
import java.util.List;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;

public class FavoriteStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Article list; may be null, in which case only the fixed rows are shown. The follow helpers
     * write follower counts and clipStatus straight into its entries.
     */
    public List<News> items;
    /**
     * Controls only the visibility of the message inside row 0; the row itself exists whenever the
     * adapter has rows.
     */
    public boolean followVisible;
    public Context context;
    public AllShopsListener followListener;
    public ArticleActionListener trackListener;
    public RefreshListener refreshListener;
    /**
     * True when nearbyInfo had entries; only this flag is kept, so the nearby row is placed but
     * gets no content from this adapter.
     */
    public boolean hasHeader;
    /**
     * Single client for addFavorite and removeFavorite, shared by all follow helpers through this
     * field.
     */
    public FavoriteArticleRequest followApi;

    /**
     * Row kinds; the int values are what getItemViewType returns and onCreateViewHolder and
     * onBindViewHolder compare.
     */
    public enum ViewType {
        FOLLOW_MESSAGE(0),
        ARTICLE(1),
        NEARBY_INFO(2);

        public int viewType;

        private ViewType(int type) {
            viewType = type;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * nearbyInfo is only checked for emptiness and tracker is not kept.
     */
    public FavoriteStoreAdapter(Context c, List<News> recentNews, List<Object> nearbyInfo,
            boolean flag, AllShopsListener listener, ArticleActionListener triggerListener,
            ArticleListMarker tracker, RefreshListener refresh) {
        items = recentNews;
        followVisible = flag;
        context = c;
        followListener = listener;
        trackListener = triggerListener;
        refreshListener = refresh;
        hasHeader = (nearbyInfo != null && nearbyInfo.size() > 0);
        followApi = new FavoriteArticleRequest(c);
    }

    /**
     * Rows are the items plus the message row, plus one more when hasHeader is set. For example,
     * 10 items with nearby info give 12 rows, and a null list gives 1 or 2.
     */
    @Override
    public int getItemCount() {
        if(items != null) {
            return hasHeader ? items.size() + 2 : items.size() + 1;
        }
        else {
            return hasHeader ? 2 : 1;
        }
    }

    /**
     * Position 0 is always the follow message. With nearby info, the nearby row follows the sixth
     * article when there are at least six, otherwise it follows the last one: 10 items put it at
     * position 7, 3 items at position 4. Every other position is an article.
     */
    @Override
    public int getItemViewType(int position) {
        if(hasHeader && items != null) {
            if(items.size() >= 6) {
                if (position == 0) return ViewType.FOLLOW_MESSAGE.getViewType();
                if (position == 7) return ViewType.NEARBY_INFO.getViewType();
            }
            else {
                if(position == 0) return ViewType.FOLLOW_MESSAGE.getViewType();
                if(position == items.size() + 1) return ViewType.NEARBY_INFO.getViewType();
            }
        }
        else if(hasHeader) {
            if(position == 0) return ViewType.FOLLOW_MESSAGE.getViewType();
            return ViewType.NEARBY_INFO.getViewType();
        }
        else {
            if(position == 0) return ViewType.FOLLOW_MESSAGE.getViewType();
        }
        return ViewType.ARTICLE.getViewType();
    }

    /**
     * Any view type other than FOLLOW_MESSAGE and NEARBY_INFO gets an article card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ViewType.FOLLOW_MESSAGE.getViewType()) {
            View v = LayoutInflater.from(context).inflate(R.layout.no_follow_shop_message, parent, false);
            holder = new NoFavoriteShopViewHolder(v);
        }
        else if (viewType == ViewType.NEARBY_INFO.getViewType()) {
            // The nearby-info row has its own layout; it is not an article card.
            View v = LayoutInflater.from(context).inflate(R.layout.shop_nearby_info_recycler, parent, false);
            holder = new ShopNearbyAdapter.ShopNearbyViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.myshop_article_card_recycler, parent, false);
            holder = new ArticleCardViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ViewType.FOLLOW_MESSAGE.getViewType()) {
            NoFavoriteShopViewHolder h = (NoFavoriteShopViewHolder) holder;

            // Visibility is set in both directions because a recycled holder keeps its previous
            // state.
            if(followVisible) {
                h.noFavoriteShopMessage.setVisibility(View.VISIBLE);
            }
            else {
                h.noFavoriteShopMessage.setVisibility(View.GONE);
            }

            // Debounced so rapid taps do not call onAllShopsClicked repeatedly.
            h.noFavoriteShopMessage.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(final View v) {
                    super.onClick(v);
                    followListener.onAllShopsClicked();
                }
            });
        }
        else if (holder.getItemViewType() == ViewType.NEARBY_INFO.getViewType()) {
            // Only whether nearby info exists is kept, so the row has no article to bind.
            return;
        }
        else {
            // Maps the row to an items index. Rows before the nearby row have one row (the
            // message) in front of them, rows after it have two. With 10 items, position 3 gives
            // index 2 and position 8 gives index 6. Without nearby info it is always position - 1.
            int newsIndex = 0;
            if(position < 7 || !hasHeader) {
                newsIndex = position - 1;
            }
            else {
                newsIndex = position - 2;
            }

            final ArticleCardViewHolder base = (ArticleCardViewHolder) holder;

            // The spinner stays until ThumbnailBitmapCallback gets a non-null bitmap. Without a
            // URL, the image and its tag are cleared so a recycled view shows no stale picture.
            if (!TextUtils.isEmpty(items.get(newsIndex).thumbnailImgUrl)) {
                base.cardImageLoading.setVisibility(View.VISIBLE);
                ImageView iv = base.cardImage;
                ProgressBar pd = base.cardImageLoading;
                ImageLoader.showImage(context, items.get(newsIndex).thumbnailImgUrl, null, iv, null, -1, -1,
                        new ThumbnailBitmapCallback(this, iv, pd), true);
            }
            else {
                base.cardImageLoading.setVisibility(View.GONE);
                base.cardImage.setTag(null);
                base.cardImage.setImageDrawable(null);
            }

            base.category.setText(items.get(newsIndex).category);
            base.category.setContentDescription(items.get(newsIndex).category);

            base.title.setText(items.get(newsIndex).title);
            base.title.setContentDescription(items.get(newsIndex).title);

            // base.term shows the formatted date of the article.
            String formatString = MujiApplication.appContext.getString(R.string.date_format_favorite_store_favorite_article);
            // issueDate is parsed as yyyyMMddHHmmss and formatted twice: once with the display
            // pattern and once with the accessibility pattern for the content description.
            String dateString = AppUtils.formatDate(items.get(newsIndex).issueDate,"yyyyMMddHHmmss", formatString);

            base.term.setText(dateString);

            formatString = MujiApplication.appContext.getString(R.string.accessibility_date_format_from_muji);

            dateString = AppUtils.formatDate(items.get(newsIndex).issueDate,"yyyyMMddHHmmss", formatString);
            base.term.setContentDescription(dateString);

            // Follower views appear only when deliveryTypeCode does not start with EVENT in any
            // case and the count is non-null; deliveryTypeCode must be non-null here.
            if(!items.get(newsIndex).deliveryTypeCode.toUpperCase().startsWith("EVENT") &&
                    items.get(newsIndex).newsFollowerCount != null) {
                base.followerIcon.setVisibility(View.VISIBLE);
                base.followerCount.setVisibility(View.VISIBLE);

                base.followerRippleArea.setVisibility(View.VISIBLE);

                // Large counts are truncated, not rounded. 2,345,678 becomes 2.345678, shown as 2
                // plus the M unit; 15,500 becomes 15.5, shown as 15 plus the K unit; 9,999 shows
                // in full. Zero or negative gives an empty label while the icon stays visible.
                if (1000000 <= items.get(newsIndex).newsFollowerCount) {
                    double followerNum = items.get(newsIndex).newsFollowerCount / 1000000d;
                    base.followerCount.setText(formatCount(new BigDecimal(followerNum), 0) + context.getResources().getString(R.string.my_shop_tab_favorite_unit_m));
                    base.followerCount.setContentDescription(formatCount(new BigDecimal(followerNum), 0) + context.getResources().getString(R.string.accessibility_my_shop_tab_favorite_unit_m));
                } else if (10000 <= items.get(newsIndex).newsFollowerCount) {
                    double followerNum = items.get(newsIndex).newsFollowerCount / 1000d;
                    base.followerCount.setText(formatCount(new BigDecimal(followerNum), 0) + context.getResources().getString(R.string.my_shop_tab_favorite_unit_k));
                    base.followerCount.setContentDescription(formatCount(new BigDecimal(followerNum), 0) + context.getResources().getString(R.string.accessibility_my_shop_tab_favorite_unit_k));
                } else if (1 <= items.get(newsIndex).newsFollowerCount) {
                    base.followerCount.setText(Integer.toString(items.get(newsIndex).newsFollowerCount));
                    base.followerCount.setContentDescription(Integer.toString(items.get(newsIndex).newsFollowerCount));
                } else {
                    base.followerCount.setText("");
                    base.followerCount.setContentDescription("");
                }
            }
            else {
                base.followerCount.setVisibility(View.GONE);
                base.followerIcon.setVisibility(View.GONE);
                base.followerRippleArea.setVisibility(View.GONE);
            }

            // The checked state mirrors clipStatus on every bind, even when the follower views are
            // hidden.
            base.followerIcon.setChecked(items.get(newsIndex).clipStatus);

            if (items.get(newsIndex).clipStatus) {
                base.followerIcon.setContentDescription(context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_on));
            } else {
                base.followerIcon.setContentDescription(context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_off));
            }

            // Forces the ripple into its pressed state for visual feedback, then forwards to the
            // ripple area's listener so icon taps take the same follow path.
            base.followerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(base.followerRippleArea.getBackground() instanceof RippleDrawable) {
                        RippleDrawable backgroundDraw = (RippleDrawable) base.followerRippleArea.getBackground();

                        backgroundDraw.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                    }

                    base.followerRippleArea.performClick();
                }
            });

            // Taps on the count go through the icon and so also end at the ripple area's listener.
            base.followerCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    base.followerIcon.performClick();
                }
            });

            // Captures both the row position and the items index, fixed at bind time, for the
            // toggle and rollback helpers.
            base.followerRippleArea.setOnClickListener(new FollowClickListener(this, base, position, newsIndex));

            final View baseContainer = (View) base.followerRippleArea.getParent();
            // Posted so it runs after layout, when hit rectangles have real bounds. It widens the
            // follow target left to the date field's right edge and down to the container's
            // bottom, then installs it as a TouchDelegate on the ripple area's parent.
            baseContainer.post(new Runnable() {
                @Override
                public void run() {
                    final Rect hitRect = new Rect();

                    // Current hit area of the follower ripple area.
                    final ConstraintLayout followerIconContainer = baseContainer.findViewById(R.id.myshop_article_card_follower_ripple_area);

                    followerIconContainer.getHitRect(hitRect);
                    //Extend the hit area of the followerIcon.
                    final TextView termField = baseContainer.findViewById(R.id.myshop_article_card_term);

                    hitRect.left = termField.getRight();
                    hitRect.bottom = baseContainer.getBottom();

                    // Set the TouchDelegate on the parent view such that touches within the touch
                    // delegate bounds are routed to the follower ripple area.
                    TouchDelegate touchDelegate = new TouchDelegate(hitRect, followerIconContainer);

                    // getParent returns a ViewParent, so the delegate is set only when that parent
                    // is a View.
                    if(View.class.isInstance(followerIconContainer.getParent())) {
                        ((View) followerIconContainer.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });

            // Cards without a link get a null listener, which clears one left on a recycled
            // holder. The boolean passed is true when the follower views were hidden above.
            if (!TextUtils.isEmpty(items.get(newsIndex).linkUrl)) {
                base.base.setOnClickListener(new NewsClickListener(this, items.get(newsIndex),
                        base.followerIcon.getVisibility() == View.GONE, newsIndex, position));
            }
            else {
                base.base.setOnClickListener(null);
            }
        }
    }

    /**
     * Truncates toward zero at the given scale and returns the int part; an exact zero returns 0
     * directly. With scale 0, 15.5 gives 15.
     */
    public static int formatCount(final BigDecimal source, final int scale) {
        return source.compareTo(BigDecimal.ZERO) == 0 ? source.intValue() : source.setScale(scale, BigDecimal.ROUND_DOWN).intValue();
    }

    /**
     * Switches the three follower views together. The toggle runnable disables them at the start
     * of a follow change and every completion path re-enables them.
     */
    public static void setCardEnabled(FavoriteStoreAdapter adapter, ArticleCardViewHolder holder, boolean enabled) {
        holder.followerIcon.setEnabled(enabled);
        holder.followerCount.setEnabled(enabled);
        holder.followerRippleArea.setEnabled(enabled);
    }

    /**
     * True only when an active network exists and reports connected. The follow helpers use it to
     * choose between calling the API and the offline dialog path.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo == null) return false;
        return activeNetworkInfo.isConnected();
    }
}
