/*
 * Empty marker interface; it declares no methods of its own.
 */
package app.myshop.favorite;

public interface ArticleListMarker {

}
