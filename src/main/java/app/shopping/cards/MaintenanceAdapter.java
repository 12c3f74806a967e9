/*
 * Shows maintenance messages as text rows, each tappable only when it carries a detailUrl. Each
 * bind decides everything from that url. A present url underlines the text and attaches a
 * MaintenanceClickListener holding the url and the message as title. An absent url removes both
 * the underline and the listener. No images are loaded here.
 */
package app.shopping.cards;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.velnebex.passport.android.model.shopping.MaintenanceMessage;
import net.velnebex.passport.android.my.R;

/**
 * メンテナンス画面 Adapter
 */
public class MaintenanceAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<MaintenanceMessage> items;
    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param items メンテナンス文章アイテムリスト
     * @param listener 商品カードクリックイベントリスナー
     */
    public MaintenanceAdapter(Context context, List<MaintenanceMessage> items, ShoppingActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Holds the single message TextView from maintenance_recycler.
     */
    public static class MaintenanceViewHolder extends RecyclerView.ViewHolder {
        public TextView message;

        public MaintenanceViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.maintenance_message);
        }
    }

    /**
     * メンテナンス文章を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return {@link MaintenanceViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.maintenance_recycler, parent, false);
        return new MaintenanceViewHolder(view);
    }

    /**
     * メンテナンス文章に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaintenanceViewHolder maintenanceViewHolder = (MaintenanceViewHolder) holder;
        // title is the message text; it is handed to the click listener as the title argument of
        // the web page intent.
        String url = items.get(position).detailUrl;
        String title = items.get(position).message;
        if (!TextUtils.isEmpty(url)) {
            // テキストに下線を引き、クリックリスナーを設定する
            maintenanceViewHolder.message.setPaintFlags(maintenanceViewHolder.message.getPaintFlags() |
                    Paint.UNDERLINE_TEXT_FLAG);
            maintenanceViewHolder.message.setOnClickListener(new MaintenanceClickListener(this, url, title));
        } else {
            // The AND with the inverted flag clears only the underline bit and keeps the other
            // paint flags, so a recycled row that was underlined loses just its underline. Both
            // branches must set the flag, or recycled rows would keep the old style.
            maintenanceViewHolder.message.setPaintFlags(maintenanceViewHolder.message.getPaintFlags() &
                    ~Paint.UNDERLINE_TEXT_FLAG);
            maintenanceViewHolder.message.setOnClickListener(null);
        }
        // Text and content description both come from message, so accessibility reads exactly what
        // is shown.
        maintenanceViewHolder.message.setText(items.get(position).message);
        maintenanceViewHolder.message.setContentDescription(items.get(position).message);
    }

    /**
     * メンテナンス文章の件数を返す
     *
     * @return メンテナンス文章数
     */
    @Override
    public int getItemCount() {
        // Read live from items; an empty list shows no messages.
        return items.size();
    }
}
