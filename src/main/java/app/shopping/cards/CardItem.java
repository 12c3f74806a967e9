package app.shopping.cards;

/**
 * Receives the URL of a tapped subcategory card.
 */
public interface CardItem {

    /** Opens the web page of the given URL. */
    void navigateToWebView(String url);
}
