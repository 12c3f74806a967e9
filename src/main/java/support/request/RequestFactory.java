package support.request;

import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.Option;

import java.util.List;

/**
 * Builds request parameters and request URLs.
 */
public class RequestFactory {

    /** The common parameters of an API request: app type, member barcode, auth key, timestamp and app version. */
    public static RequestParams createParams(Context context) {
        return AuthParams.buildCommonParams(context);
    }

    /** Null-safe addition: a null count counts as 0. */
    public static Integer add(Integer a, int b) {
        return (a == null ? 0 : a) + b;
    }

    /** Appends a query to a URL after the given separator. */
    public static String withQuery(String url, String separator, String query) {
        return url + separator + query;
    }

    /** A new StringBuilder holding the given text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** A new StringBuilder holding the given text. */
    public static StringBuilder newBuilderOf(String text) {
        return new StringBuilder(text);
    }

    /** A new StringBuilder holding the text followed by the separator. */
    public static StringBuilder concatWithNewline(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    /** The parts joined in order into one string. */
    public static String concat(String... parts) {
        return concat(new StringBuilder(), parts);
    }

    /** Appends each part to the builder and returns the builder's whole text. */
    public static String concat(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Appends one line (text and a newline) to sb and returns out's text. */
    public static String formatSingle(Object caller, String line, StringBuilder sb, StringBuilder out) {
        sb.append(line).append("\n");
        return out.toString();
    }

    /** Appends two lines to sb and returns out's text. */
    public static String formatPair(Object caller, String line1, StringBuilder sb, String line2, StringBuilder out) {
        sb.append(line1).append("\n").append(line2).append("\n");
        return out.toString();
    }

    /** Appends three lines to sb. */
    public static void appendLines(Object caller, String line1, StringBuilder sb, String line2, String line3) {
        sb.append(line1).append("\n").append(line2).append("\n").append(line3).append("\n");
    }

    /** Adds the filled option to the list and returns a new empty option for the next row. */
    public static Option addAndCreateNext(List<Option> list, Option filled) {
        list.add(filled);
        return new Option();
    }
}
