/*
 * Asks for confirmation before deleting a favorite article. The article and its id are fixed when
 * the card is bound. On OK the article becomes the adapter's selectedArticle and deleteArticle is
 * called with the id; cancel closes the dialog without doing anything else.
 */
package app.delivery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.velnebex.passport.android.model.favorite.FavoriteArticle;
import net.velnebex.passport.android.my.R;
import widget.ui.DebounceClickListener;

public class FavoriteDeleteClickListener extends DebounceClickListener {
    public final FavoriteArticleAdapter adapter;
    public final FavoriteArticle article;
    public final String articleId;

    @Override public void onClick(View v) {
        super.onClick(v);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(adapter.context.getString(R.string.favorite_delete_button_message))
                .setCancelable(true)
                .setPositiveButton(adapter.context.getString(R.string.favorite_delete_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This must come before deleteArticle, because the delete result handler
                        // finds the row to remove through selectedArticle.
                        adapter.selectedArticle = article;
                        adapter.deleteArticle(articleId);
                    }
                })
                .setNegativeButton(adapter.context.getString(R.string.favorite_delete_button_cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public FavoriteDeleteClickListener(FavoriteArticleAdapter aa, FavoriteArticle article, String articleId) {
        adapter = aa;
        this.article = article;
        this.articleId = articleId;
    }
}
