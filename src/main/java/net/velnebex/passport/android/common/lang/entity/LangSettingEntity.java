/*
 * Holds one language option's settings as public fields, with a toString that prints every field
 * inside braces.
 */
package net.velnebex.passport.android.common.lang.entity;

import java.util.Map;

public class LangSettingEntity {
    public String language;
    public String country;
    public String variant;
    /**
     * These are wrapper types, so they can be null and print as "null" when unset, unlike
     * isTabScrollable, which is false by default.
     */
    public Boolean isDefaultLang;
    public Boolean isForceDefaultLang;

    public Integer orderBy;
    public String titleName;
    public String contentDescription;
    public boolean isTabScrollable;
    public Map<String, Boolean> applyMujiFontForWord;

    @Override
    public String toString() {
        // Fields are printed in declaration order; the map prints through its own toString.
        StringBuilder sb = new StringBuilder()
            .append("{language:")
            .append(language)
            .append(", country:")
            .append(country)
            .append(",variant:")
            .append(variant)
            .append(",isDefaultLang:")
            .append(isDefaultLang)
            .append(",isForceDefaultLang:")
            .append(isForceDefaultLang)
            .append(",orderBy:")
            .append(orderBy)
            .append(",titleName:")
            .append(titleName)
            .append(",contentDescription:")
            .append(contentDescription)
            .append(",isTabScrollable:")
            .append(isTabScrollable)
            .append(",applyMujiFontForWord:")
            .append(applyMujiFontForWord)
            .append("}");
        return sb.toString();
    }
}
