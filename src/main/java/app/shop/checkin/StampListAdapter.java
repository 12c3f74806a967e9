/*
 * Shows check-in stamps as rows with a stamp image, a title and a check-in date, using a list and
 * a sort mode fixed at construction. Binding builds an image URL sized for the screen density and
 * hands it to ImageLoader with a StampImageLoadCallback. That callback calls
 * applyRandomStampStyle, which scales, centers, rotates, fades and tints the image from the
 * stamp's stampIndex. The mode chooses a shop or region title here and decides on a fallback image
 * in the callback.
 */
package app.shop.checkin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.ImageLoader;
import app.model.ShopStamp;
import app.util.AppUtils;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.StampBookFragment;

public class StampListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ShopStamp> stamps;
    public StampBookFragment.SortMode mode;

    public StampListAdapter(Context context, List<ShopStamp> stamps, StampBookFragment.SortMode mode) {
        super();
        this.context = context;
        this.stamps = stamps;
        this.mode = mode;
    }

    public static class StampViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView stampImage;
        public TextView titleText;
        public TextView dateText;

        public StampViewHolder(View itemView) {
            super(itemView);
            // stamp image
            stampImage = (AppCompatImageView) itemView.findViewById(R.id.stamp_image);
            // stamp title
            titleText = (TextView) itemView.findViewById(R.id.stamp_title);
            // stamp date
            dateText = (TextView) itemView.findViewById(R.id.stamp_date);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView の ViewHolder を生成
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stamp_recycler, parent, false);
        return new StampViewHolder(view);
    }

    @Override
    @SuppressWarnings("all")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // ViewHolder が持つ View に値を設定
        final StampViewHolder stampHolder = (StampViewHolder) holder;

        ShopStamp stamp = stamps.get(position);

        // set stamp image
        String url = stamp.stampImageUrl;
        Resources resources = context.getResources();
        // Only a non-empty URL has {size} filled: density 1.5 gives 121 and 3.0 gives 162; a null
        // or empty URL goes to ImageLoader unchanged.
        if (url != null && url.isEmpty() == false) {
            float density = resources.getDisplayMetrics().density;
            String size = density < 2.0f ? "121" : "162";
            url = stamp.stampImageUrl.replace("{size}", size);
        }
        ImageLoader.showImage(context, url, null, stampHolder.stampImage, null, -1, -1, new StampImageLoadCallback(this, position, stampHolder), true);

        // stamp title
        String contentDesc;
        // CheckIn mode titles rows by shop name; every other mode uses countryPrefName.
        if (mode.equals(StampBookFragment.SortMode.CheckIn)) {
            contentDesc = stamps.get(position).shopName;
            AppUtils.log();
            stampHolder.titleText.setText(stamps.get(position).shopName);
        } else {
            contentDesc = stamps.get(position).countryPrefName;
            stampHolder.titleText.setText(stamps.get(position).countryPrefName);
        }
        stampHolder.titleText.setContentDescription(contentDesc);

        // stamp date
        stampHolder.dateText.setText(AppUtils.formatDate(stamps.get(position).checkinDatetime, "yyyyMMddHHmmss", MujiApplication.appContext.getString(R.string.date_format_check_in)));
        // The description uses the same formatDate call as the text, with the stored check-in
        // time, pattern yyyyMMddHHmmss and the check-in date format resource.
        stampHolder.dateText.setContentDescription(AppUtils.formatDate(stamps.get(position).checkinDatetime, "yyyyMMddHHmmss", MujiApplication.appContext.getString(R.string.date_format_check_in)));
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }

    /**
     * Equal seeds always give the same rotation, opacity and color. The image is scaled to 76% of
     * the stamp width with its aspect ratio kept, then placed by a matrix that centers it.
     */
    public static void applyRandomStampStyle(StampListAdapter adapter, AppCompatImageView stampImage, Bitmap srcBitmap, int random) {
        // x = a*oldx + b で擬似乱数を発生させる（2147483648を法とする）
        int x = (1103515245 * random) + 12345;
        // The multiply wraps in 32-bit int, so the sign bit is cleared to keep x non-negative;
        // this keeps the modulo results below non-negative and the last character of its string a
        // digit. Seed 0 gives 12345.
        x = x & 0x7FFFFFFF;

        // 指定したサイズになるように画像をセンタリング
        int width = adapter.context.getResources().getDimensionPixelSize(R.dimen.stamp_image_width);
        int height = adapter.context.getResources().getDimensionPixelSize(R.dimen.stamp_image_height);
        int cw = (int) (width * 0.76); // 使用は76%
        // Height follows the source aspect ratio: with a 100 px width and a 200x100 bitmap, cw is
        // 76 and ch is 38.
        int ch = cw * srcBitmap.getHeight() / srcBitmap.getWidth();
        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, cw, ch, true);
        stampImage.setImageBitmap(srcBitmap);
        Matrix matrix = new Matrix();
        // For a 100 by 100 box and a 76 by 38 image, tx is 12 and ty is 31.
        int tx = (width - cw) / 2;
        int ty = (height - ch) / 2;
        matrix.postTranslate(tx, ty);
        // 画像のランダムな回転
        double angle = (float) ((double) (x % 2000 - 1000) / 1000) * (Math.PI / 8); // ±PI/8[rad] (±22.5[°])
        // The angle factor runs from -1 to 0.999 times pi/8; x = 12345 gives -0.655, about -14.7
        // degrees. preRotate turns the image about its own center before the centering translation
        // applies.
        matrix.preRotate((float) (angle * (180 / Math.PI)), cw / 2, ch / 2);
        // スタイル補正
        stampImage.setScaleType(ImageView.ScaleType.MATRIX);
        stampImage.setImageMatrix(matrix);
        // Opacity factor is between 0.501 and 1.0, giving alpha 127 to 255; x = 12345 gives 0.655,
        // so alpha is 167.
        stampImage.setImageAlpha((int) ((float) (1.0 - (double) (x % 500) / 1000) * 255f));
        String randomStr = String.valueOf(x);
        int digit = randomStr.length();
        // The last decimal digit picks the color: 1 to 5 each have their own color, and 0 or 6 to
        // 9 fall to purple; 12345 ends in 5, so yellow.
        int r = Integer.valueOf(randomStr.substring(digit - 1, digit));
        StampColor c;
        switch (r) {
            case 1:
                c = StampColor.GREEN;
                break;
            case 2:
                c = StampColor.BLUE;
                break;
            case 3:
                c = StampColor.ORANGE;
                break;
            case 4:
                c = StampColor.LIGHT_BLUE;
                break;
            case 5:
                c = StampColor.YELLOW;
                break;
            default:
                c = StampColor.PURPLE;
                break;
        }
        stampImage.setColorFilter(Color.parseColor(c.getColor()));

    }

    // スタンプの色
    public enum StampColor {
        GREEN("#7fbe26"),
        BLUE("#4b8cca"),
        ORANGE("#e67751"),
        LIGHT_BLUE("#6bc7f1"),
        YELLOW("#f9be00"),
        PURPLE("#8d80bb");

        /**
         * Hex strings in #RRGGBB form, parsed by Color.parseColor in applyRandomStampStyle.
         */
        public final String color;

        StampColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }
}
