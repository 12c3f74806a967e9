package app.shopping.cards;

/**
 * 商品カードのクリックを Fragment へ通知するリスナー
 */
public interface ShoppingActionListener {
}
