/*
 * Linkify transform filter that replaces each matched link text with one fixed URL given at
 * construction, so every link in the label points to the same target.
 */
package app.consent.agreement;

import android.text.util.Linkify;

import java.util.regex.Matcher;

public class UrlTransformFilter implements Linkify.TransformFilter {
    public final String url;

    public UrlTransformFilter(final AgreementAdapter adapter, final String url) {
        this.url = url;
    }

    @Override
    public String transformUrl(final Matcher matcher, final String matchedText) {
        return this.url;
    }
}
