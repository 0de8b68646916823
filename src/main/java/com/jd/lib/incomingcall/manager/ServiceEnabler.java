/*
 * Copies the switch into a static snapshot when init runs. isEnabled returns that snapshot, which
 * is false until init is first called and ignores later changes to the switch.
 */
package com.jd.lib.incomingcall.manager;

import com.jd.lib.incomingcall.config.IncomingCallSwitch;

/**
 * Tells whether the staff number service may run, as the feature's switch stood at init.
 */
public final class ServiceEnabler {

    private static volatile boolean enabled;

    private ServiceEnabler() {
    }

    public static void init() {
        enabled = IncomingCallSwitch.getInstance().isEnabled();
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
