/*
 * Callback told which article card was tapped, with its list and adapter positions.
 */
package app.myshop.favorite;

import net.velnebex.passport.android.model.News;

public interface ArticleActionListener {
    public void onArticleSelected(News news, boolean followHidden, int dataPosition, int adapterPosition);
}
