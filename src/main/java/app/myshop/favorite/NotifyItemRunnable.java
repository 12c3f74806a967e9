/*
 * Rebinds one adapter row when run; FollowToggleRunnable posts it with a delay after an unfollow.
 */
package app.myshop.favorite;

public class NotifyItemRunnable implements Runnable {

    public final NewsListAdapter adapter;
    public final int adapterPosition;

    public NotifyItemRunnable(NewsListAdapter adapter, int adapterPosition) {
        this.adapter = adapter;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(adapterPosition);
    }
}
