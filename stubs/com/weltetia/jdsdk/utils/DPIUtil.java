/*
 * Stand-in for the host's screen utility (com.weltetia.jdsdk), which can't be had here:
 * the screen's height and dp to px, both from the display metrics.
 */
package com.weltetia.jdsdk.utils;

import android.content.res.Resources;

public final class DPIUtil {

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
