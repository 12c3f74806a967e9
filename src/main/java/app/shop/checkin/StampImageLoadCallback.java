/*
 * Finishes a stamp image load for one row by choosing the bitmap to show and passing it to
 * StampListAdapter.applyRandomStampStyle. The stamp's stampIndex is the seed, so a stamp gets the
 * same rotation, opacity and color on every bind.
 */
package app.shop.checkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cache.ImageLoader;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.StampBookFragment;

public class StampImageLoadCallback implements ImageLoader.BitmapCallback {

    public final StampListAdapter adapter;
    public final int position;
    public final StampListAdapter.StampViewHolder holder;

    public StampImageLoadCallback(StampListAdapter adapter, int position, StampListAdapter.StampViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        int random = adapter.stamps.get(position).stampIndex;
        // With no bitmap, the bundled stamp drawable stands in for CheckIn mode, and for
        // Prefectures mode only when stampId is positive; any other case returns and leaves the
        // view as it is.
        if(bitmap == null) {
            if (adapter.mode.equals(StampBookFragment.SortMode.CheckIn)
                    || (adapter.mode.equals(StampBookFragment.SortMode.Prefectures) && adapter.stamps.get(position).stampId > 0)) {
                bitmap = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.chk_stamp_list);
            } else {
                return;
            }
        }
        StampListAdapter.applyRandomStampStyle(adapter, holder.stampImage, bitmap, random);
    }
}
