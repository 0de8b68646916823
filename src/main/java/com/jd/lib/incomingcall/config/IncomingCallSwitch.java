/*
 * Keeps one process-wide on/off flag in a single eagerly created instance. ServiceEnabler.init
 * copies it once, so later changes don't reach that copy.
 */
package com.jd.lib.incomingcall.config;

/**
 * The incoming-call feature's switch, on at start. The float window's show and hide animations
 * turn it off while they run.
 */
public final class IncomingCallSwitch {

    private static final IncomingCallSwitch INSTANCE = new IncomingCallSwitch();

    /**
     * Volatile, so a change made on one thread is seen at once by readers on others.
     */
    private volatile boolean enabled = true;

    private IncomingCallSwitch() {
    }

    public static IncomingCallSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
