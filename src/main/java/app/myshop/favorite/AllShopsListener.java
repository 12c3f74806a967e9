/*
 * Callback the list's header invokes when its no-favorite-shop message is tapped.
 */
package app.myshop.favorite;

public interface AllShopsListener {
    public void onAllShopsClicked();
}
