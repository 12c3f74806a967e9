/*
 * Caches the child views of one article card row so a RecyclerView adapter can fill the image,
 * loading indicator, texts, follow toggle and count without repeated lookups. The constructor
 * resolves every view by id once and gives only the term text a light typeface loaded from the
 * app's assets.
 */
package app.shop.cards;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

public class ArticleCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView cardImage;
    public ProgressBar cardImageLoading;
    public TextView category;
    public TextView title;
    public TextView term;
    public ToggleButton followerIcon;
    public TextView followerCount;
    public LinearLayout base;
    public ConstraintLayout followerRippleArea;

    public ArticleCardViewHolder(final View view) {
        super(view);
        cardImage = view.findViewById(R.id.myshop_article_card_image);
        cardImageLoading = view.findViewById(R.id.myshop_article_card_image_loading);
        category = view.findViewById(R.id.myshop_article_card_category);
        title = view.findViewById(R.id.myshop_article_card_title);
        term = view.findViewById(R.id.myshop_article_card_term);
        followerIcon = view.findViewById(R.id.myshop_article_card_follower_icon);
        followerCount = view.findViewById(R.id.myshop_article_card_follower_count);
        base = view.findViewById(R.id.myshop_article_card_base);
        followerRippleArea = view.findViewById(R.id.myshop_article_card_follower_ripple_area);
        // The font is loaded from assets on every construction, so each holder builds its own
        // Typeface; createFromAsset throws if the asset is missing, which fails the holder's
        // creation.
        Typeface light = Typeface.createFromAsset(view.getContext().getAssets(), "MUJI FONT Light.otf");
        term.setTypeface(light);
    }
}
