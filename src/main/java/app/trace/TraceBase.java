package app.trace;

import android.os.Bundle;

/**
 * A named piece of a trace that writes its state into a bundle.
 */
public abstract class TraceBase {
    public final String name;

    public TraceBase(String name) {
        this.name = name;
    }

    public abstract void saveState(Bundle bundle);
}
