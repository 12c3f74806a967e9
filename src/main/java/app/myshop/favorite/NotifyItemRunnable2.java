package app.myshop.favorite;

/**
 * Calls notifyItemChanged with a fixed position, for posting on a Handler.
 */
public class NotifyItemRunnable2 implements Runnable {

    public final FavoriteStoreAdapter adapter;
    public final int position;

    public NotifyItemRunnable2(FavoriteStoreAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
