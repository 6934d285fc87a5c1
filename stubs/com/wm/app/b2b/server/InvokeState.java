// Plain stand-in for the host server's per-thread state of a running service call.
package com.wm.app.b2b.server;

import java.util.Locale;

/** The state of the call running on this thread; only its locale. */
public class InvokeState {

    private static final ThreadLocal<InvokeState> CURRENT = new ThreadLocal<>();

    private final Locale _locale;

    public InvokeState(Locale locale) {
        _locale = locale;
    }

    /** @return this thread's state, null when none was set. */
    public static InvokeState getCurrentState() {
        return CURRENT.get();
    }

    /** Sets this thread's state; null clears it. */
    public static void setCurrentState(InvokeState state) {
        if (state == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(state);
        }
    }

    public Locale getLocale() {
        return _locale;
    }
}
