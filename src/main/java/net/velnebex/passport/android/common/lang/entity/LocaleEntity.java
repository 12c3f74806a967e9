/*
 * Carries a locale's language, country and variant, which the application serialises with Gson;
 * toString prints them in country, language, variant order.
 */
package net.velnebex.passport.android.common.lang.entity;

public class LocaleEntity {
    public String language;
    public String country;
    public String variant;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append("{country:")
            .append(country)
            .append(",language:")
            .append(language)
            .append(", variant:")
            .append(variant)
            .append("}");
        return sb.toString();
    }
}
