/*
 * Callback the follow result handlers invoke after a successful follow change.
 */
package app.myshop.favorite;

public interface RefreshListener {
    public void onRefresh();
}
