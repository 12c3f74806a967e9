/*
 * Shows favorite articles as cards and deletes them on request. A card's delete button confirms
 * through FavoriteDeleteClickListener, which stores the article in selectedArticle and calls
 * deleteArticle. deleteArticle checks connectivity and sends the removal through favoriteApi, and
 * deleteCallback receives the result. On success the article is found in articles and removed, its
 * former index is written to the static removedIndex, and callback is told; failures show an error
 * dialog and reset removedIndex. Card taps open linkUrl through FavoriteLinkClickListener.
 */
package app.delivery.adapter;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.ResponseCallback;
import app.cache.ImageLoader;
import app.favorite.FavoriteArticleRequest;

import java.util.List;

import net.velnebex.passport.android.model.favorite.FavoriteArticle;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class FavoriteArticleAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Static, so it is shared by all instances. It is set to the removed row's index before
     * onItemRemoved is called, and reset to -1 when a delete fails.
     */
    public static int removedIndex = -1;
    /**
     * Created in the constructor from the same context and used only by deleteArticle.
     */
    public FavoriteArticleRequest favoriteApi;
    public ItemRemovedListener callback;
    /**
     * Set by the delete confirmation before deleteArticle runs. deleteCallback finds the row
     * through it and clears it after the removal.
     */
    public FavoriteArticle selectedArticle;
    public List<FavoriteArticle> articles;
    /**
     * One handler serves every delete from this adapter, so it relies on selectedArticle naming
     * the article currently being deleted.
     */
    public ResponseCallback deleteCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject success) {
            AppUtils.log();
            showMessage(FavoriteArticleAdapter.this, context.getString(R.string.favorite_delete_button_result));
            // indexOf compares with equals, so the match follows FavoriteArticle's own equality;
            // -1 means the article is not in the list.
            int index = articles.indexOf(selectedArticle);
            if (index != -1) {
                articles.remove(index);
                selectedArticle = null;
                // Recorded before callback runs so the listener can read the removed position; for
                // example, deleting the third card gives removedIndex 2.
                removedIndex = index;
                callback.onItemRemoved();
            } else {
                // A missing article goes to onFailure, which shows the error dialog and resets
                // removedIndex.
                onFailure("お気に入り記事の削除に失敗しました。");
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            // 301 is handled the same way as a successful delete
            if (errorCode == 301) {
                AppUtils.log();
                showMessage(FavoriteArticleAdapter.this, context.getString(R.string.favorite_delete_button_result));
                int index = articles.indexOf(selectedArticle);
                if (index != -1) {
                    articles.remove(index);
                    selectedArticle = null;
                    removedIndex = index;
                    callback.onItemRemoved();
                } else {
                    onFailure("お気に入り記事の削除に失敗しました。");
                }
            } else {
                // Any other code counts as a failed delete: the error dialog is shown,
                // removedIndex is reset, and the list stays unchanged.
                showErrorDialog(FavoriteArticleAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
                removedIndex = -1;
            }
        }

        @Override
        public void onFailure(String failure) {
            AppUtils.log();
            showErrorDialog(FavoriteArticleAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
            // -1 tells readers of removedIndex that no row was removed.
            removedIndex = -1;
        }
    };

    /**
     * Told after a successful delete, once the row is gone from the list and removedIndex holds
     * its former position.
     */
    public interface ItemRemovedListener {
        void onItemRemoved();
    }

    /**
     * Looks up the card's views once per holder, so binding only has to set their contents.
     */
    public static class FavoriteArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public ProgressBar progressBar;
        public Button deleteButton;
        public ConstraintLayout cardLayout;

        public FavoriteArticleViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.favorite_article_title);
            imageView = itemView.findViewById(R.id.favorite_article_card_image);
            progressBar = itemView.findViewById(R.id.favorite_article_card_image_loading);
            deleteButton = itemView.findViewById(R.id.favorite_article_card_button);
            cardLayout = itemView.findViewById(R.id.favorite_card_base_article);
        }
    }

    public FavoriteArticleAdapter(Context context, List<FavoriteArticle> articles) {
        this.articles = articles;
        this.context = context;
        favoriteApi = new FavoriteArticleRequest(context);
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.favorite_card_recycler_article, parent, false);
        return new FavoriteArticleViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((FavoriteArticleViewHolder)holder).titleView.setText(this.articles.get(position).title);
        ((FavoriteArticleViewHolder)holder).titleView.setContentDescription(this.articles.get(position).title);

        // Without a thumbnail URL nothing is loaded, the image is cleared and the spinner is hidden.
        if (!TextUtils.isEmpty(this.articles.get(position).thumbnailImgUrl)) {
            ((FavoriteArticleViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            // The spinner is shown before loading, and ArticleImageCallback hides it once a
            // non-null bitmap arrives.
            ImageLoader.showImage(context, this.articles.get(position).thumbnailImgUrl, null, ((FavoriteArticleViewHolder)holder).imageView, null, -1, -1, new ArticleImageCallback(this, ((FavoriteArticleViewHolder)holder).imageView, ((FavoriteArticleViewHolder)holder).progressBar), true);
        } else {
            ((FavoriteArticleViewHolder)holder).imageView.setTag(null);
            ((FavoriteArticleViewHolder)holder).imageView.setImageDrawable(null);
            ((FavoriteArticleViewHolder)holder).progressBar.setVisibility(View.GONE);
        }

        ((FavoriteArticleViewHolder)holder).deleteButton.setOnClickListener(new FavoriteDeleteClickListener(this, this.articles.get(position), this.articles.get(position).newsId));

        // A card without a linkUrl has its click listener cleared here.
        if (TextUtils.isEmpty(this.articles.get(position).linkUrl)) {
            ((FavoriteArticleViewHolder)holder).cardLayout.setOnClickListener(null);
            return;
        } else {
            ((FavoriteArticleViewHolder)holder).cardLayout.setOnClickListener(new FavoriteLinkClickListener(this, position));
        }
    }

    /**
     * Both dialog helpers are static and use the adapter only for its context; their positive
     * button has no listener and only closes the dialog.
     */
    public static void showErrorDialog(final FavoriteArticleAdapter mf, String title, String description) {
        new AlertDialog.Builder(mf.context).setTitle(title).setMessage(description).setPositiveButton(mf.context.getString(R.string.positive_button_string), null).create().show();
    }

    public static void showMessage(final FavoriteArticleAdapter mf, String description) {
        new AlertDialog.Builder(mf.context).setMessage(description).setPositiveButton(mf.context.getString(R.string.positive_button_string), null).create().show();
    }

    /**
     * Checks the active network first. With no active network, or one that is not connected, it
     * shows a dialog instead of calling favoriteApi. The dialog's reload button calls
     * deleteArticle again with the same newsId, repeating the check, so the user can retry until a
     * connection exists.
     */
    public void deleteArticle(final String newsId) {
        boolean connected;
        connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // connected is false at this point, so a null active network takes the no-network branch.
        if (activeNetwork == null ? connected : activeNetwork.isConnected()) {
            favoriteApi.removeFavorite(newsId, deleteCallback);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.network_error).setMessage(R.string.network_error_description)
                    .setPositiveButton(R.string.reload_string, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int whichButton) {
                            deleteArticle(newsId);
                        }
                    })
                    .setNegativeButton(R.string.positive_button_string, null);
            builder.show();
        }
    }
}
