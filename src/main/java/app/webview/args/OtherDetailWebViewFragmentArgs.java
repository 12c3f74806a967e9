/*
 * Holds three navigation arguments, keyed "web_view_url", "share_title" and "share_url", as
 * Strings in an untyped map. fromBundle fills the map from a Bundle: all three keys must be
 * present, and the web view URL must also be non-null. The getters cast the map values back to
 * String. equals, hashCode and toString are all derived from the same three values.
 */
package app.webview.args;

import android.os.Bundle;

import java.util.HashMap;

public class OtherDetailWebViewFragmentArgs
{
    /**
     * A raw map. fromBundle stores only Strings or nulls in it, so the casts in the getters hold.
     * An instance made with the constructor starts empty, and every getter on it returns null.
     */
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public static OtherDetailWebViewFragmentArgs fromBundle(Bundle bundle)
    {
        OtherDetailWebViewFragmentArgs __result = new OtherDetailWebViewFragmentArgs();
        // The Bundle uses this loader when it unparcels its contents, so it is set before any key
        // is read.
        bundle.setClassLoader(OtherDetailWebViewFragmentArgs.class.getClassLoader());
        if(bundle.containsKey("web_view_url")) {
            String webViewUrl;
            webViewUrl = bundle.getString("web_view_url");
            // Bundle.getString returns null both for a stored null and for a value that is not a
            // String, so either one fails here.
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
            // Unlike the URL, a null title is accepted; the key is still put, so the map records
            // it as present with a null value.
            __result.arguments.put("share_title", shareTitle);
        } else {
            throw new IllegalArgumentException("Required argument \"share_title\" is missing and does not have an android:defaultValue");
        }
        if(bundle.containsKey("share_url")) {
            String shareUrl;
            shareUrl = bundle.getString("share_url");
            __result.arguments.put("share_url", shareUrl);
        } else {
            throw new IllegalArgumentException("Required argument \"share_url\" is missing and does not have an android:defaultValue");
        }
        // On return the map holds all three keys; only web_view_url is guaranteed a non-null
        // value.
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getShareTitle()
    {
        return (String) arguments.get("share_title");
    }

    @SuppressWarnings("unchecked")
    public String getShareUrl()
    {
        return (String) arguments.get("share_url");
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
        if(object == null || OtherDetailWebViewFragmentArgs.class != object.getClass()) {
            return false;
        }
        OtherDetailWebViewFragmentArgs that = (OtherDetailWebViewFragmentArgs) object;
        // The key check separates a missing key from a key mapped to null. The value comparison
        // cannot do this alone, because get returns null in both cases.
        if(arguments.containsKey("web_view_url") != that.arguments.containsKey("web_view_url")) {
            return false;
        }
        // A null-safe comparison: the values match when both are null or when equals holds.
        if(getWebViewUrl() != null ? !getWebViewUrl().equals(that.getWebViewUrl()) : that.getWebViewUrl() != null) {
            return false;
        }
        if(arguments.containsKey("share_title") != that.arguments.containsKey("share_title")) {
            return false;
        }
        if(getShareTitle() != null ? !getShareTitle().equals(that.getShareTitle()) : that.getShareTitle() != null) {
            return false;
        }
        if(arguments.containsKey("share_url") != that.arguments.containsKey("share_url")) {
            return false;
        }
        if(getShareUrl() != null ? !getShareUrl().equals(that.getShareUrl()) : that.getShareUrl() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        // Each step multiplies by 31 and adds the value's hash, or 0 for null. With all three
        // values null: 1 becomes 31, then 961, then 29791. Key presence is not hashed, but objects
        // that are equal still get the same hash.
        result = 31 * result + (getWebViewUrl() != null ? getWebViewUrl().hashCode() : 0);
        result = 31 * result + (getShareTitle() != null ? getShareTitle().hashCode() : 0);
        result = 31 * result + (getShareUrl() != null ? getShareUrl().hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "OtherDetailWebViewFragmentArgs{" +
               "webViewUrl=" + getWebViewUrl() +
               ", shareTitle=" + getShareTitle() +
               ", shareUrl=" + getShareUrl() +
               "}";
    }
}
