package app.webview;

/**
 * WebViewの表示している内容のタイプです。
 */
public enum PageType {
    /**
     * 一覧画面(OtherCategory)
     */
    OtherList(0),

    /**
     * 詳細画面(OtherDetail)
     */
    OtherDetail(1),

    /**
     * 一覧画面(Product)
     */
    ProductList(2),

    /**
     * 詳細画面(Product)
     */
    ProductDetail(3),

    /**
     * 何もせずに次のページへ
     */
    SettingProcess(4);

    /**
     * Numeric code returned by WebViewUtils.resolvePageType, fixed per constant by its constructor
     * argument, from 0 to 4.
     */
    public int type;

    /**
     * コンストラクタ
     *
     * @param type
     *         WebViewの表示しているタイプを指定します。
     */
    PageType(final int type) {
        this.type = type;
    }

    /**
     * 取得
     *
     * @return WebViewの表示内容のタイプを返します。
     */
    public int getType() {
        return this.type;
    }

}
