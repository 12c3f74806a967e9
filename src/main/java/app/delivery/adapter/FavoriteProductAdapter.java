/*
 * Shows favorite products as cards with name, image, size, color and added date, and deletes
 * favorites through a static request method. A delete starts in ProductDeleteClickListener, which
 * records selectedProduct and calls deleteProducts with a one-item list. deleteProducts checks the
 * network, then either sends the joined IDs to deleteCallback or shows a retry dialog backed by
 * ProductDeleteConfirmListener. deleteCallback removes selectedProduct from products, stores its
 * index in the static deletedIndex and calls listener.onItemDeleted, so listener must be assigned
 * before a response arrives. Tapping a card opens a product page through ProductLinkClickListener.
 */
package app.delivery.adapter;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.FavoriteProductListRequest;
import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.cache.ImageLoader;
import app.cache.RequestParams;


import java.util.List;

import net.velnebex.passport.android.model.FavoriteProduct;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * お気に入り商品用Adapter
 * <p>
 * RecyclerViewのAdapterクラスを継承
 * 引数の商品リストをカード型の形でviewに表示する
 * Generics = ViewHolder (RecyclerView.ViewHolderを継承)
 */

public class FavoriteProductAdapter extends RecyclerView.Adapter<FavoriteProductAdapter.ProductViewHolder> {

    /**
     * Held by reference, so deletions remove items from the caller's list as well.
     */
    public List<FavoriteProduct> products;
    public Context context;

    /**
     * Also used by the static deleteProducts, which reads it from the adapter it is given.
     */
    public FavoriteProductListRequest apiClient;

    public interface ProductAdapterListener {
        // 削除完了の通知先
        void onItemDeleted();
    }

    /**
     * Told after a row is removed. It is dereferenced with no null check.
     */
    public ProductAdapterListener listener;
    /**
     * The product being deleted. deleteCallback removes this one element, not the IDs in the
     * request, so a request with several IDs still drops at most one row.
     */
    public FavoriteProduct selectedProduct;

    /**
     * Static, so all instances share one value. It holds the removed index after a success and -1
     * after any failure.
     */
    public static int deletedIndex = -1;

    public FavoriteProductAdapter(Context context, FragmentActivity activity, List<FavoriteProduct> productList) {
        this.context = context;
        products = productList;
        apiClient = new FavoriteProductListRequest(context);
    }

    //View の総数を取得する
    @Override
    public int getItemCount() {
        return products.size();
    }


    //1項目、データをView に紐づける処理
    @Override
    public void onBindViewHolder(@NonNull final ProductViewHolder holder, final int position) {
//       商品名
        holder.titleText.setText(products.get(position).itemName + "\u3000" + products.get(position).skuName);
        holder.titleText.setContentDescription(products.get(position).itemName + "\u3000" + products.get(position).skuName);

//        商品画像
        if (!TextUtils.isEmpty(products.get(position).itemImgUrl)) {
            // The spinner stays until ProductImageCallback gets a non-null bitmap.
            holder.loadingBar.setVisibility(View.VISIBLE);
            ImageLoader.showImage(context,
                    products.get(position).itemImgUrl, null, holder.image, null,
                    -1, -1, new ProductImageCallback(FavoriteProductAdapter.this, holder.image, holder.loadingBar), true);
        } else {
            // This product has no image, so the tag, picture and spinner left by a recycled holder
            // are cleared.
            holder.image.setTag(null);
            holder.image.setImageDrawable(null);
            holder.loadingBar.setVisibility(View.GONE);
        }

//       size
        if (products.get(position).size != null && !products.get(position).size.isEmpty()) {
            // Size and color lines are hidden when null or empty, so a recycled card never shows
            // another row's value. The shown text and the spoken text use separate format
            // resources.
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(context.getResources().getString(R.string.favorite_product_size_prefix, products.get(position).size));
            holder.sizeText.setContentDescription(context.getResources().getString(R.string.accessibility_favorite_product_size_prefix, products.get(position).size));
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

//       color
        if (products.get(position).color != null && !products.get(position).color.isEmpty()) {
            holder.colorText.setVisibility(View.VISIBLE);
            holder.colorText.setText(context.getResources().getString(R.string.favorite_product_color_prefix, products.get(position).color));
            holder.colorText.setContentDescription(context.getResources().getString(R.string.accessibility_favorite_product_color_prefix, products.get(position).color));
        } else {
            holder.colorText.setVisibility(View.GONE);
        }

//       added date
        //yyyyMMddHHmmssの形式の時間を表示用の形式に変換

        if (products.get(position).addDate.isEmpty()) {
            // isEmpty is called directly, so addDate is expected to be non-null. An empty value
            // hides the line.
            holder.createdText.setVisibility(View.GONE);
        } else {
            holder.createdText.setVisibility(View.VISIBLE);

            String dateFormat = context.getString(R.string.date_format_favorite_register);
            // The stored date is parsed with the pattern yyyyMMddHHmmss and rewritten in the
            // display format taken from resources. The spoken version below uses its own format.
            String formattedAddDate = AppUtils.formatDate(products.get(position).addDate, "yyyyMMddHHmmss", dateFormat);

            // アクセシビリティ用
            String accessibilityFormat = context.getString(R.string.accessibility_date_format_favorite_register);
            String accessibilityFormattedAddDate = AppUtils.formatDate(products.get(position).addDate, "yyyyMMddHHmmss", accessibilityFormat);
            holder.createdText.setText(context.getResources().getString(R.string.favorite_product_add_date_suffix, formattedAddDate));
            holder.createdText.setContentDescription(context.getResources().getString(R.string.accessibility_favorite_product_add_date_suffix, accessibilityFormattedAddDate));
        }

        //cardクリックイベント
        if (products.get(position).noExistItemSummary) {
            // 商品情報が無い場合はクリック不可
            holder.cardBase.setClickable(false);
        } else {
            // Here item info is present, so the card opens a page only when jan is non-empty.
            // Otherwise a listener left from a recycled row is cleared.
            if (!TextUtils.isEmpty(products.get(position).jan)) {
                holder.cardBase.setOnClickListener(
                        new ProductLinkClickListener(FavoriteProductAdapter.this, products.get(position).jan, products.get(position).itemName));
            } else {
                holder.cardBase.setOnClickListener(null);
            }
        }

        //delete button
        holder.deleteButton.setOnClickListener(new ProductDeleteClickListener(FavoriteProductAdapter.this, products.get(position), products.get(position).jan));
    }

    /**
     * Finds the card's child views once, when the layout is inflated.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        // Cardのコンポネント
        public TextView titleText;
        public ImageView image;
        public ProgressBar loadingBar;
        public TextView sizeText;
        public TextView colorText;
        public TextView createdText;
        public Button deleteButton;
        public LinearLayout cardBase;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.favorite_card_title);
            image = itemView.findViewById(R.id.favorite_product_card_image);
            loadingBar = itemView.findViewById(R.id.favorite_product_card_image_loading);
            sizeText = itemView.findViewById(R.id.favorite_product_card_size);
            colorText = itemView.findViewById(R.id.favorite_product_card_color);
            createdText = itemView.findViewById(R.id.favorite_product_card_created);
            deleteButton = itemView.findViewById(R.id.favorite_product_delete_button);
            cardBase = itemView.findViewById(R.id.favorite_product_base_card);
        }
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // リソースのinflateを使って、viewを作る
        View contentView = LayoutInflater.from(context).
                inflate(R.layout.favorite_card_recycler_product, parent, false);
        return new ProductViewHolder(contentView);
    }


    //アラートダイアログ
    public static void showErrorDialog(final FavoriteProductAdapter adapter, final String title,final String message) {
        // Error dialog with a title and one button that only closes it.
        new AlertDialog.Builder(adapter.context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(adapter.context.getString(R.string.positive_button_string), null)
                .create().show();
    }

    public static void showMessageDialog(final FavoriteProductAdapter adapter, final String message) {
        new AlertDialog.Builder(adapter.context)
                .setMessage(message)
                .setPositiveButton(adapter.context.getString(R.string.positive_button_string), null)
                .create().show();
    }

    /**
     * Static entry point for deletion. It takes a raw list of String IDs and uses the adapter only
     * for its context, apiClient and deleteCallback.
     */
    public static void deleteProducts(final FavoriteProductAdapter adapter, final List productIds) {
        // Treats the device as offline when there is no active network or when the network is not
        // connected.
        ConnectivityManager cm = (ConnectivityManager) adapter.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (info != null) {
            isConnected = info.isConnected();
        }

        if (isConnected) {
            FavoriteProductListRequest apiClient = adapter.apiClient;
            String url = AppUtils.buildUrl(apiClient.context.getString(R.string.url_corporate_domain), apiClient.context.getString(R.string.api_delete_favorite_product_list));
            // Base parameters come from AuthParams.buildCommonParams, and item_list is added to
            // them.
            RequestParams params = AuthParams.buildCommonParams(apiClient.context);
            // IDをカンマ区切りで連結する
            StringBuilder builder = new StringBuilder();
            // The unchecked cast means every element must be a String, or the loop throws
            // ClassCastException.
            for (String productId : (List<String>) productIds) {
                builder.append(productId);
                builder.append(",");
            }
            // Drops the trailing comma: for ["A", "B"] the loop builds "A,B," and this step leaves
            // "A,B". The list must not be empty, because lastIndexOf then returns -1 and
            // deleteCharAt(-1) throws.
            builder.deleteCharAt(builder.lastIndexOf(","));
            params.map.put("item_list", builder.toString());
            // The response reaches the adapter's deleteCallback, which finds the row through
            // selectedProduct.
            apiClient.execute(url, adapter.deleteCallback, params, false);
        } else {
            // Offline path: nothing is sent. The reload button runs deleteProducts again with the
            // same list through ProductDeleteConfirmListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);

            //ダイアログへのセット
            builder.setTitle(R.string.network_error)
                    .setMessage(R.string.network_error_description)
                    //再読み込みボタン
                    .setPositiveButton(R.string.reload_string, new ProductDeleteConfirmListener(adapter, productIds))
                    //キャンセル
                    .setNegativeButton(R.string.positive_button_string, null);

            //ダイアログを表示
            builder.show();
        }
    }

    /**
     * Handles the delete response. Success and code 301 both remove selectedProduct, and any other
     * outcome shows the error dialog and resets deletedIndex.
     */
    public ResponseCallback deleteCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // Shown before the lookup, so when the product is not found the error dialog follows
            // it.
            showMessageDialog(FavoriteProductAdapter.this, context.getString(R.string.favorite_delete_button_result));
            // With products [P, Q, R] and selectedProduct R, indexOf returns 2. R is removed
            // leaving [P, Q], and deletedIndex becomes 2 before onItemDeleted runs.
            int deleteIndex = products.indexOf(selectedProduct);
            if (deleteIndex != -1) {
                products.remove(deleteIndex);
                selectedProduct = null;
                // The listener must be set, or the following notification throws.
                deletedIndex = deleteIndex;
                listener.onItemDeleted();
            } else {
                // The message argument is ignored, because onFailure shows the fixed delete_error
                // strings.
                onFailure("お気に入り商品の削除に失敗しました。");
            }
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            switch (code) {
                // 301 counts as a completed deletion and repeats the onSuccess steps.
                case 301:
                    AppUtils.log();
                    showMessageDialog(FavoriteProductAdapter.this, context.getString(R.string.favorite_delete_button_result));
                    int deleteIndex = products.indexOf(selectedProduct);
                    if (deleteIndex != -1) {
                        products.remove(deleteIndex);
                        selectedProduct = null;
                        deletedIndex = deleteIndex;
                        listener.onItemDeleted();
                    } else {
                        onFailure("お気に入り商品の削除に失敗しました。");
                    }
                    break;
                // 未サポート、もしくは未定義コード
                default:
                    showErrorDialog(FavoriteProductAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
                    // default is the last case, so no break is needed.
                    deletedIndex = -1;
            }
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showErrorDialog(FavoriteProductAdapter.this, context.getString(R.string.delete_error), context.getString(R.string.delete_error_description));
            // -1 marks that this response removed no row.
            deletedIndex = -1;
        }
    };
}
