/*
 * Pairs a timestamp with a text message.
 */
package app.ble.store;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogLine {
    public Date time;
    public String text;

    public LogLine(final Date time, final String text) {
        this.time = time;
        this.text = text;
    }

    @Override
    public String toString() {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // Shows only minutes, seconds and milliseconds in local time. For example, 10:05:07.042
        // with text "hi" prints 05:07.042 hi.
        return String.format(Locale.JAPANESE, "%02d:%02d.%03d %s",
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND),
                c.get(Calendar.MILLISECOND),
                text
        );
    }
}
