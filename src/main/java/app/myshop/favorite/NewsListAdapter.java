/*
 * Drives the favorite-articles list. Row 0 is a header holding the no-favorite-shop message, and
 * each later row is an article card bound from newsList at position minus one. Binding fills the
 * card's thumbnail, texts, follower count and follow icon, wires a FollowToggleClickListener onto
 * the follower area, and attaches an ArticleClickListener when the article has a link. The helper
 * classes in this package reach newsList, context, apiClient and the listeners through the
 * adapter's public fields; they change newsList entries in place and call notifyItemChanged to
 * redraw a row.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.favorite.FavoriteArticleRequest;
import app.shop.cards.ArticleCardViewHolder;
import app.shop.cards.NoFavoriteShopViewHolder;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.List;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;

import widget.ui.DebounceClickListener;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the follow helpers, which change newsFollowerCount and clipStatus of its entries
     * in place and rely on a rebind to show the change.
     */
    public List<News> newsList;
    public Context context;

    /**
     * Controls only whether the header's message is visible; getItemCount counts the header row
     * whether or not it is shown.
     */
    public boolean showHeader;
    public AllShopsListener headerListener;
    public ArticleActionListener articleListener;
    public RefreshListener refreshListener;
    /**
     * Created once per adapter; the follow helpers send addFavorite and removeFavorite through it.
     */
    public FavoriteArticleRequest apiClient;

    public NewsListAdapter(Context context, List<News> newsList, boolean showHeader, AllShopsListener headerListener, ArticleActionListener articleListener, RefreshListener refreshListener) {
        this.newsList = newsList;
        this.showHeader = showHeader;
        this.headerListener = headerListener;
        this.context = context;
        this.articleListener = articleListener;
        this.refreshListener = refreshListener;
        this.apiClient = new FavoriteArticleRequest(context);
    }

    /**
     * Truncates b toward zero at num decimal places and returns the int value, so num 0 drops the
     * fraction. Example: 2.75 gives 2 and 12.345 gives 12. Zero is returned directly without
     * rescaling.
     */
    public static int roundToInt(BigDecimal b, int num) {
        if (b.compareTo(BigDecimal.ZERO) == 0) {
            return b.intValue();
        }

        return b.setScale(num, BigDecimal.ROUND_DOWN).intValue();
    }

    /**
     * Switches the icon, count and ripple area together. The toggle flow disables them on tap, and
     * each result path enables them again.
     */
    public static void setFollowControlsEnabled(NewsListAdapter newsListAdapter, ArticleCardViewHolder cardHolder, boolean isEnabled) {
        cardHolder.followerIcon.setEnabled(isEnabled);
        cardHolder.followerCount.setEnabled(isEnabled);
        cardHolder.followerRippleArea.setEnabled(isEnabled);
    }

    @Override
    public int getItemCount() {
        //Set count to articles plus one (which will be handled by the header)
        //If newsList is null, only the header is counted
        return null != newsList ? newsList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, the header; onCreateViewHolder and onBindViewHolder both
        // branch on this value.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Depending on what type of card, we create the card here
        switch (viewType) {
            // not following any stores header
            case 0:
                LayoutInflater headerInflater = LayoutInflater.from(context);
                View noFollowShopView  = headerInflater.inflate(R.layout.no_follow_shop_message, parent, false);
                RecyclerView.ViewHolder noFollowShopCard = new NoFavoriteShopViewHolder(noFollowShopView);
                return noFollowShopCard;
            // Default normal card
            default:
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.myshop_article_card_recycler, parent, false);
                RecyclerView.ViewHolder cardHolder = new ArticleCardViewHolder(view);
                return cardHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 0 is the header
        if (holder.getItemViewType() == 0) {
            NoFavoriteShopViewHolder headerHolder = (NoFavoriteShopViewHolder) holder;
            if (showHeader) {
                headerHolder.noFavoriteShopMessage.setVisibility(View.VISIBLE);
            } else {
                headerHolder.noFavoriteShopMessage.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, even when the message is hidden, so a recycled
            // header never keeps an older one.
            headerHolder.noFavoriteShopMessage.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    headerListener.onAllShopsClicked();
                }
            });
        } else {
            // Otherwise the holder is an article card
            final int adapterPosition = position;
            //Decrement position count from RecyclerView to pass correct value into arrayList
            final int dataPosition = position - 1;
            final ArticleCardViewHolder cardHolder = (ArticleCardViewHolder) holder;

            // Load the thumbnail when the article has one
            if (!TextUtils.isEmpty(newsList.get(dataPosition).thumbnailImgUrl)) {
                // The spinner is shown first; ArticleImageCallback hides it once a non-null bitmap
                // arrives.
                cardHolder.cardImageLoading.setVisibility(View.VISIBLE);

                ImageLoader.showImage(context, newsList.get(dataPosition).thumbnailImgUrl, null, cardHolder.cardImage, null, -1, -1,
                        new ArticleImageCallback(this, cardHolder.cardImage, cardHolder.cardImageLoading), true);
            } else {
                // Clear what a recycled card may still show from its previous article
                cardHolder.cardImageLoading.setVisibility(View.GONE);
                cardHolder.cardImage.setTag(null);
                cardHolder.cardImage.setImageDrawable(null);
            }

            //Set all content alloted to each card
            cardHolder.category.setText(newsList.get(dataPosition).category);
            cardHolder.category.setContentDescription(newsList.get(dataPosition).category);

            cardHolder.title.setText(newsList.get(dataPosition).title);
            cardHolder.title.setContentDescription(newsList.get(dataPosition).title);

            // The visible and accessibility texts use separate output patterns from resources.
            // Both parse issueDate with the pattern yyyyMMddHHmmss.
            String stringToParse = MujiApplication.appContext.getString(R.string.date_format_favorite_store_favorite_article);
            String formattedDate = AppUtils.formatDate(newsList.get(dataPosition).issueDate, "yyyyMMddHHmmss", stringToParse);
            cardHolder.term.setText(formattedDate);

            String stringToParseForAccessibility = MujiApplication.appContext.getString(R.string.accessibility_date_format_from_muji);
            String formattedDateForAccessibility = AppUtils.formatDate(newsList.get(dataPosition).issueDate, "yyyyMMddHHmmss", stringToParseForAccessibility);
            cardHolder.term.setContentDescription(formattedDateForAccessibility);

            //If deliveryTypeCode = Event or there is no follower count, set follower icon to gone.
            String deliveryType;
            // Uppercasing makes the EVENT prefix check ignore case; for example, event_sale counts
            // as an event.
            deliveryType = newsList.get(dataPosition).deliveryTypeCode.toUpperCase();
            Integer followerCountInteger;
            double InMillion = 1000000;
            double InThousand = 1000;
            // Because of short-circuiting, the assignment runs only for non-event articles. In the
            // else branch the count is therefore both assigned and non-null.
            if (deliveryType.startsWith("EVENT") || null == (followerCountInteger = newsList.get(dataPosition).newsFollowerCount)) {
                // The icon visibility set here is read later in this bind to compute followHidden
                // for ArticleClickListener.
                cardHolder.followerCount.setVisibility(View.GONE);
                cardHolder.followerIcon.setVisibility(View.GONE);
                cardHolder.followerRippleArea.setVisibility(View.GONE);
            } else {
                cardHolder.followerIcon.setVisibility(View.VISIBLE);
                cardHolder.followerCount.setVisibility(View.VISIBLE);
                cardHolder.followerRippleArea.setVisibility(View.VISIBLE);

                //Substitute Follower Count Parameter into the Current Status
                if (InMillion <= followerCountInteger) {
                    double quotient = followerCountInteger / InMillion;
                    cardHolder.followerCount.setText(roundToInt(new BigDecimal(quotient), 0) + context.getResources().getString(R.string.my_shop_tab_favorite_unit_m));
                    cardHolder.followerCount.setContentDescription(roundToInt(new BigDecimal(quotient), 0) + context.getResources().getString(R.string.accessibility_my_shop_tab_favorite_unit_m));
                } else if (10000 <= followerCountInteger) {
                    double quotient = followerCountInteger / InThousand;
                    cardHolder.followerCount.setText(roundToInt(new BigDecimal(quotient), 0) + context.getResources().getString(R.string.my_shop_tab_favorite_unit_k));
                    cardHolder.followerCount.setContentDescription(roundToInt(new BigDecimal(quotient), 0) + context.getResources().getString(R.string.accessibility_my_shop_tab_favorite_unit_k));

                } else if (1 <= followerCountInteger) {
                    cardHolder.followerCount.setText(Integer.toString(followerCountInteger));
                    cardHolder.followerCount.setContentDescription(Integer.toString(followerCountInteger));
                } else {
                    cardHolder.followerCount.setText("");
                    cardHolder.followerCount.setContentDescription("");
                }
            }

            // Showing FavoritesAPI DefaultValue
            cardHolder.followerIcon.setChecked(newsList.get(dataPosition).clipStatus);

            if (newsList.get(dataPosition).clipStatus) {
                cardHolder.followerIcon.setContentDescription(context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_on));
            } else {
                cardHolder.followerIcon.setContentDescription(context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_off));
            }
            //Set Delegates for Follower RippleArea
            cardHolder.followerIcon.setOnClickListener(new View.OnClickListener() {
                // A tap on the icon presses the ripple drawable's state by hand so the ripple
                // shows. It then forwards the tap to the ripple area, whose
                // FollowToggleClickListener does the toggling.
                @Override
                public void onClick(View v) {
                    // Call for Ripple Effect
                    if (cardHolder.followerRippleArea.getBackground() instanceof RippleDrawable) {
                        ((RippleDrawable) cardHolder.followerRippleArea.getBackground()).setState(new int[]{
                                android.R.attr.state_pressed,
                                android.R.attr.state_enabled});
                    }
                    // Perform Follower Ripple Area Click
                    cardHolder.followerRippleArea.performClick();
                }
            });

            // Taps on the count go through the icon, so all three views end in the same ripple and
            // toggle path.
            cardHolder.followerCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Perform Follower Icon Click
                    cardHolder.followerIcon.performClick();
                }
            });

            // Both positions are captured at bind time and carried through the whole toggle flow.
            cardHolder.followerRippleArea.setOnClickListener(new FollowToggleClickListener(this, cardHolder, adapterPosition, dataPosition));

            // Extend the touch area of the follower ripple area from the right edge of the date down to the card bottom
            final View parent = (View) cardHolder.followerRippleArea.getParent();
            // Posted so that it runs after layout, when the views have their laid-out bounds for
            // getHitRect and getRight.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    final Rect hitRect = new Rect();
                    final ConstraintLayout hitArea = parent.findViewById(R.id.myshop_article_card_follower_ripple_area);
                    hitArea.getHitRect(hitRect);

                    //Get Membersip Noticeable Date Rect
                    final TextView term = parent.findViewById(R.id.myshop_article_card_term);
                    // The hit rect keeps its own top and right edges, widens left to the date's
                    // right edge, and extends down to parent's bottom coordinate.
                    hitRect.left = term.getRight();
                    hitRect.bottom = parent.getBottom();

                    final TouchDelegate touchDelegate = new TouchDelegate(hitRect, hitArea);
                    // The delegate is set on the hit area's direct parent, the view whose touches
                    // TouchDelegate redirects; a parent that is not a View gets none.
                    if (View.class.isInstance(hitArea.getParent())) {
                        ((View) hitArea.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });

            if (!TextUtils.isEmpty(newsList.get(dataPosition).linkUrl)) {
                // Only cards with a link get a click handler. The else branch clears any handler a
                // recycled card still has from an earlier article.
                cardHolder.base.setOnClickListener(new ArticleClickListener(this, newsList.get(dataPosition), cardHolder.followerIcon.getVisibility() == View.GONE, dataPosition, adapterPosition));
            } else {
                cardHolder.base.setOnClickListener(null);
            }

        }
    }

    /**
     * Returns whether an active network is connected.
     */
    public boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else {
            // A network can be active but not connected, and that counts as offline here.
            return ni.isConnected();
        }
    }
}
