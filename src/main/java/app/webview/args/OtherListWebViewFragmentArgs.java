/*
 * Holds one argument, "web_view_url", as a String in an untyped map that the getter casts back.
 * equals compares both whether the key exists and its value; hashCode and toString use the value
 * only. No method here writes to the map, so entries come from callers using the public field.
 */
package app.webview.args;

import java.util.HashMap;

public class OtherListWebViewFragmentArgs
{
    public final HashMap arguments = new HashMap();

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
        if(object == null || OtherListWebViewFragmentArgs.class != object.getClass()) {
            return false;
        }
        OtherListWebViewFragmentArgs that = (OtherListWebViewFragmentArgs) object;
        // A missing key and a key mapped to null both read as null, so presence is compared
        // separately.
        if(arguments.containsKey("web_view_url") != that.arguments.containsKey("web_view_url")) {
            return false;
        }
        if(getWebViewUrl() != null ? !getWebViewUrl().equals(that.getWebViewUrl()) : that.getWebViewUrl() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        // With an empty map or a null URL this is 31 * 1 + 0 = 31.
        result = 31 * result + (getWebViewUrl() != null ? getWebViewUrl().hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "OtherListWebViewFragmentArgs{" +
               "webViewUrl=" + getWebViewUrl() +
               "}";
    }
}
