/*
 * Holds two navigation arguments, "web_view_url" and "share_title", as Strings in an untyped map.
 * fromBundle requires both keys to be present and rejects a null URL, but it allows a null title.
 * The getters cast the map values back. equals checks both key presence and values, while hashCode
 * and toString use the values only.
 */
package app.webview.args;

import android.os.Bundle;

import java.util.HashMap;

public class ProductDetailWebViewFragmentArgs
{
    /**
     * Only fromBundle fills this map, with Strings or nulls. A constructed instance is empty, and
     * both of its getters return null.
     */
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public static ProductDetailWebViewFragmentArgs fromBundle(Bundle bundle)
    {
        ProductDetailWebViewFragmentArgs __result = new ProductDetailWebViewFragmentArgs();
        // The loader is set before reading so the Bundle can unparcel its contents.
        bundle.setClassLoader(ProductDetailWebViewFragmentArgs.class.getClassLoader());
        if(bundle.containsKey("web_view_url")) {
            String webViewUrl;
            webViewUrl = bundle.getString("web_view_url");
            // getString yields null for a stored null or for a non-String value, and both of these
            // are rejected.
            if(webViewUrl == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("web_view_url", webViewUrl);
        } else {
            throw new IllegalArgumentException("Required argument \"web_view_url\" is missing and does not have an android:defaultValue");
        }
        if(bundle.containsKey("share_title")) {
            String shareTitle;
            shareTitle = bundle.getString("share_title");
            // A null title is stored as a present key with a null value.
            __result.arguments.put("share_title", shareTitle);
        } else {
            throw new IllegalArgumentException("Required argument \"share_title\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getShareTitle()
    {
        return (String) arguments.get("share_title");
    }

    @SuppressWarnings("unchecked")
    public String getWebViewUrl()
    {
        return (String) arguments.get("web_view_url");
    }

    @Override
    public boolean equals(Object object)
    {
        if(this == object) {
            return true;
        }
        if(object == null || ProductDetailWebViewFragmentArgs.class != object.getClass()) {
            return false;
        }
        ProductDetailWebViewFragmentArgs that = (ProductDetailWebViewFragmentArgs) object;
        // The key checks let equals tell a missing key apart from a key mapped to null.
        if(arguments.containsKey("web_view_url") != that.arguments.containsKey("web_view_url")) {
            return false;
        }
        if(getWebViewUrl() != null ? !getWebViewUrl().equals(that.getWebViewUrl()) : that.getWebViewUrl() != null) {
            return false;
        }
        if(arguments.containsKey("share_title") != that.arguments.containsKey("share_title")) {
            return false;
        }
        if(getShareTitle() != null ? !getShareTitle().equals(that.getShareTitle()) : that.getShareTitle() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        // For example, with both values null the result is 1 → 31 → 961.
        result = 31 * result + (getWebViewUrl() != null ? getWebViewUrl().hashCode() : 0);
        result = 31 * result + (getShareTitle() != null ? getShareTitle().hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ProductDetailWebViewFragmentArgs{" +
               "webViewUrl=" + getWebViewUrl() +
               ", shareTitle=" + getShareTitle() +
               "}";
    }
}
