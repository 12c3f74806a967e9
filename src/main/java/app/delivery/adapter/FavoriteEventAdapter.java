/*
 * Shows the favorite events as cards in a RecyclerView and removes one from the server and from
 * the list. A delete starts in EventDeleteClickListener, which stores the event in selectedEvent
 * and calls deleteFavoriteEvent. That method checks the network, then either posts the request to
 * deleteCallback or offers a retry dialog. deleteCallback looks up selectedEvent in events,
 * removes it, writes its index into the static deletedIndex and calls listener.onItemRemoved, so
 * listener must be set before any delete completes. No notify method is called here, so refreshing
 * the RecyclerView after a removal is left to the listener.
 */
package app.delivery.adapter;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.ResponseCallback;
import app.favorite.FavoriteEventRequest;
import app.cache.ImageLoader;
import app.cache.RequestParams;


import java.util.List;

import net.velnebex.passport.android.model.favorite.FavoriteEvent;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

import support.request.RequestFactory;

/**
 * お気に入りイベント用Adapter
 * <p>
 * RecyclerViewのAdapterクラスを継承
 * 引数のイベントリストをカード型の形でviewに表示する
 * Generics = ViewHolder (RecyclerView.ViewHolderを継承)
 */

public class FavoriteEventAdapter extends RecyclerView.Adapter<FavoriteEventAdapter.EventViewHolder> {

    /**
     * Held by reference, so rows removed by deleteCallback also disappear from the list the caller
     * passed in.
     */
    public List<FavoriteEvent> events;
    public Context context;

    /**
     * Sends the delete request. Its own context supplies the URL resources and the base request
     * parameters.
     */
    public FavoriteEventRequest apiClient;

    public interface EventAdapterListener {
        // 削除完了の通知先
        void onItemRemoved();
    }

    /**
     * Told after a row is taken out of events. It is dereferenced with no null check.
     */
    public EventAdapterListener listener;
    /**
     * The event whose deletion is in progress. deleteCallback reads it to find the row and sets it
     * back to null once the row is removed. Only one pending deletion is tracked at a time.
     */
    public FavoriteEvent selectedEvent;

    /**
     * Static, so one value is shared by every instance of this adapter. -1 means no row was
     * removed, and every failure path resets it to -1.
     */
    public static int deletedIndex = -1;

    public FavoriteEventAdapter(Context context, List<FavoriteEvent> eventList) {
        this.events = eventList;
        this.context = context;
        apiClient = new FavoriteEventRequest(context);
    }


    /**
     * data内のイベント数を返す関数
     */
    @Override
    public int getItemCount() {
        return events.size();
    }


    /**
     * リストにある項目がバインドされる際に呼ばれる
     * 今回はイベントのリストのため、イベントごとに呼ばれる
     *
     * @param holder   イベント情報を表示するViewHolder
     * @param position イベントがあるリスト上の位置
     */
    @Override
    public void onBindViewHolder(@NonNull final EventViewHolder holder, final int position) {
        // リスト上のポジションを使って、表示するイベント情報を決める
        // 引数のデータのarray[position]部分がイベント情報

        //決まったらxmlの各項目に埋め込む処理を行う
        //アクセシビリティ対応時は、ショップ情報も含むテキスト内容を読み上げ対象に設定
        //ショップ名
        holder.shopName.setText(events.get(position).storeName);
        // The same text becomes the content description, so accessibility services read the shop
        // name aloud.
        holder.shopName.setContentDescription(events.get(position).storeName);

        //イベントタイトル
        holder.titleText.setText(events.get(position).eventName);
        holder.titleText.setContentDescription(events.get(position).eventName);

        // 画像URLの設定
        if (!TextUtils.isEmpty(events.get(position).eventImgUrl)) {
            // The spinner stays visible until ImageBitmapCallback receives a non-null bitmap. If
            // the bitmap comes back null it keeps showing.
            holder.loadingIndicator.setVisibility((View.VISIBLE));
            ImageLoader.showImage(context,
                    events.get(position).eventImgUrl, null, holder.cardImage, null,
                    -1, -1, new ImageBitmapCallback(FavoriteEventAdapter.this, holder.cardImage, holder.loadingIndicator), true);
        } else {
            // With no image URL, a recycled holder would still carry the previous row's tag and
            // picture, so both are cleared and the spinner is hidden.
            holder.cardImage.setTag(null);
            holder.cardImage.setImageDrawable(null);
            holder.loadingIndicator.setVisibility(View.GONE);
        }

        //Button
        holder.actionButton.setOnClickListener(new EventDeleteClickListener(FavoriteEventAdapter.this, events.get(position), events.get(position).eventId));
        //カード遷移処理
        if (!TextUtils.isEmpty(events.get(position).eventDetailUrl)) {
            // The listener gets the bind-time position rather than the event itself.
            holder.cardBase.setOnClickListener(new DeliveryLinkClickListener(FavoriteEventAdapter.this, position));
        } else {
            // A recycled holder may still hold a listener from an earlier row, so it is removed
            // here when this event has no detail URL.
            holder.cardBase.setOnClickListener(null);
        }
    }    // onBindViewHolder

    /**
     * Looks up the card's child views once per inflated layout, so binding does not search the
     * view tree again.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        // Cardのコンポネント
        public TextView shopName;
        public TextView titleText;
        public ImageView cardImage;
        // 画像読み込み時のローディングインジケータ
        public ProgressBar loadingIndicator;
        public Button actionButton;
        public ConstraintLayout cardBase;

        //コンストラクタ
        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            shopName = itemView.findViewById(R.id.favorite_event_shop);
            titleText = itemView.findViewById(R.id.favorite_event_title);
            cardImage = itemView.findViewById(R.id.favorite_event_card_image);
            loadingIndicator = itemView.findViewById(R.id.favorite_event_card_image_loading);
            actionButton = itemView.findViewById(R.id.favorite_event_card_button);
            cardBase = itemView.findViewById(R.id.favorite_card_base_event);
        }
    }

    //項目が必要になるたびに呼ばれる
    // ViewHolderが初めて作成されるときに呼ばれる
    // 各EventCardのデザインはxmlから読み込み
    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // リソースのinflateを使って、viewを作る
        View contentView = LayoutInflater.from(context).inflate(R.layout.favorite_card_recycler_event, parent, false);

        //ViewHolderを返す
        return new EventViewHolder(contentView);
    }

    public void deleteFavoriteEvent(final String id) {
        // Counts as offline both when there is no active network and when one exists but is not
        // connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (info != null) {
            isConnected = info.isConnected();
        }

        if (isConnected) {
            // The endpoint joins the domain and path string resources. The request carries
            // event_id with favorite_flag set to "0".
            String url = AppUtils.buildUrl(apiClient.context.getString(R.string.url_corporate_domain), apiClient.context.getString(R.string.api_update_favorite_event));
            RequestParams params = RequestFactory.createParams(apiClient.context);
            params.map.put("event_id", id);
            params.map.put("favorite_flag", "0");
            // The response reaches deleteCallback, which locates the row through selectedEvent,
            // not through id.
            apiClient.execute(url, deleteCallback, params, false);
        } else {
            // Offline path: nothing is sent. The reload button calls deleteFavoriteEvent again
            // with the same id, so the check repeats until the network is up or the user cancels.
            // selectedEvent is left as it was for that retry.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            //ダイアログへのセット
            builder.setTitle(R.string.network_error)
                    .setMessage(R.string.network_error_description)
                    //再読み込みボタン
                    .setPositiveButton(R.string.reload_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 削除の再実行
                            deleteFavoriteEvent(id);
                        }
                    })
                    //キャンセル
                    .setNegativeButton(R.string.positive_button_string, null);

            //ダイアログを表示
            builder.show();
        }
    }


    /**
     * 削除完了と失敗時のdialog
     */
    public static void showErrorDialog(final FavoriteEventAdapter adapter, final String title,final String message) {
        // Error dialog with a title and one button that only closes it.
        new AlertDialog.Builder(adapter.context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(adapter.context.getString(R.string.positive_button_string), null)
                .create().show();
    }

    public static void showMessageDialog(final FavoriteEventAdapter adapter, final String message) {
        new AlertDialog.Builder(adapter.context)
                .setMessage(message)
                .setPositiveButton(adapter.context.getString(R.string.positive_button_string), null)
                .create().show();
    }

    // コールバック
    public ResponseCallback deleteCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // The result dialog appears before the lookup, so when the event is not found an error
            // dialog follows it.
            showMessageDialog(FavoriteEventAdapter.this, context.getString(R.string.favorite_delete_button_result));
            // indexOf compares with equals. With events [A, B, C] and selectedEvent B it returns
            // 1, B is removed leaving [A, C], and deletedIndex becomes 1. A null or already
            // removed selectedEvent gives -1.
            int deleteIndex = events.indexOf(selectedEvent);
            if (deleteIndex != -1) {
                events.remove(deleteIndex);
                selectedEvent = null;
                // The index is recorded before the listener is told. The listener must be set, or
                // this notification throws.
                deletedIndex = deleteIndex;
                listener.onItemRemoved();
            } else {
                // The text passed here is not shown, because onFailure always displays the
                // delete_error resources.
                onFailure("お気に入りイベントの削除に失敗しました。");
            }
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            // Code 301 takes the same steps as onSuccess. Every other code shows the error dialog
            // and resets deletedIndex.
            switch (code) {
                case 301:
                    AppUtils.log();
                    showMessageDialog(FavoriteEventAdapter.this, context.getString(R.string.favorite_delete_button_result));
                    int deleteIndex = events.indexOf(selectedEvent);
                    if (deleteIndex != -1) {
                        events.remove(deleteIndex);
                        selectedEvent = null;
                        deletedIndex = deleteIndex;
                        listener.onItemRemoved();
                    } else {
                        onFailure("お気に入りイベントの削除に失敗しました。");
                    }
                    break;
                // 未サポート、もしくは未定義コード
                default:
                    showErrorDialog(FavoriteEventAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
                    // default is the last case, so the missing break lets nothing fall through.
                    deletedIndex = -1;
            }
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showErrorDialog(FavoriteEventAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
            // Resetting here keeps a stale index from an earlier successful delete from being left
            // in the shared field.
            deletedIndex = -1;
        }
    };
}
