/*
 * Keeps one segment of captured log lines, its position in a sequence and an optional capture id,
 * and writes them into an Android Bundle in saveState.
 */
package app.trace;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TraceSegment extends TraceBase {
    public enum Position {
        Beginning,
        Content,
        Termination;

        // Value stored under "e.bundle-position"
        private String label() {
            // Labels follow ordinal order, so reordering the constants would attach the wrong
            // label to each one.
            switch (ordinal()) {
                case 0:
                    return "beginning";
                case 1:
                    return "content";
                case 2:
                    return "termination";
                default:
                    throw new IllegalStateException(String.format(Locale.US, "%s is not mapped", name()));
            }
        }
    }

    public final String captureId;
    public int index;
    public final ArrayList<String> entries;
    public final Position position;

    public TraceSegment(String name, List<String> logContent, Position position,
            String captureId) {
        super(name);
        // An ArrayList argument is kept as is, not copied, so later changes by the caller show up
        // here.
        entries = logContent instanceof ArrayList ? (ArrayList<String>) logContent
                : new ArrayList<>(logContent);
        this.position = position;
        this.captureId = captureId;
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putStringArrayList("log", entries);
        bundle.putString("e.bundle-position", position.label());
        // A null id leaves the key absent from the bundle.
        if (captureId != null) {
            bundle.putString("e.capture-id", captureId);
        }
    }
}
