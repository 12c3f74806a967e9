/*
 * Argument checks that throw IllegalArgumentException on bad input and otherwise return the input.
 * requirePinCode chains the empty and digits-only checks before requiring exactly six characters.
 */
package app.validation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    /**
     * The * quantifier lets an empty string match, so requireNumeric rejects empties first through
     * requireNonEmpty.
     */
    public static Pattern numericPattern = Pattern.compile("^[0-9]*$");

    public static String requireNonEmpty(final String str) {
        if (TextUtils.isEmpty(str))
            throw new IllegalArgumentException("str cannot be null or empty!");

        return str;
    }

    public static void requireNumeric(final String str) {
        requireNonEmpty(str);
        final Matcher matcher = numericPattern.matcher(str);

        if (!matcher.matches())
            throw new IllegalArgumentException("Do not use non-numeric characters for str!");
    }

    public static String requirePinCode(final String pinCode) {
        requireNonEmpty(pinCode);
        requireNumeric(pinCode);
        if (pinCode.length() != 6) {
            throw new IllegalArgumentException("pinCode must be 6 length!");
        }

        return pinCode;
    }
}
