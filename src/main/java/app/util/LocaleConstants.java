/*
 * Exposes the Japanese locale as a shared constant.
 */
package app.util;

import java.util.Locale;

public final class LocaleConstants {

    public static final Locale JAPAN = Locale.JAPAN;
}
