/*
 * Supplies SharedSignal listeners: obtain returns the one static instance unless TRACE_ENABLED is
 * set, in which case each call creates a new one.
 */
package app.control;

import signal.SignalState;

public final class SharedSignal extends BoundAddressWarningListener {
    public static final SharedSignal INSTANCE = new SharedSignal();
    
    static {
        // The static block runs once when the class is initialized, so the shared instance gets
        // STACK_TRACE before obtain hands it out.
        INSTANCE.setStackTrace(STACK_TRACE);
    }

    public SharedSignal() {
    }
    
    public SharedSignal(SignalState signalState) {
        super(signalState);
    }
    
    public static SharedSignal obtain() {
        if (TRACE_ENABLED) {
            return new SharedSignal();
        } else {
            return INSTANCE;
        }
    }

}
