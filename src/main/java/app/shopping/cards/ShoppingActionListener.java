package app.shopping.cards;

/**
 * 商品カードのクリックを Fragment へ通知するリスナー
 */
public interface ShoppingActionListener {

    /** A card of the page was tapped (before its page opens). */
    void onCardClick();
}
