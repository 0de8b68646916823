/*
 * Brackets a show or hide animation of the float view: touch handling is switched off through
 * IncomingCallSwitch while the animation plays and switched back on when it ends. On a hide, the
 * end also removes the target view from the window manager that FloatViewManager owns. On a show,
 * the end only clears the animation.
 */
package com.jd.lib.incomingcall.ui;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;

import com.jd.lib.incomingcall.config.IncomingCallSwitch;
import com.weltetia.corelib.utils.Log;

/**
 * Animation listener
 */

final class FloatAnimationListener implements Animation.AnimationListener {

    private final FloatViewManager manager;
    private final boolean hiding;
    private final View targetView;

    /* package */ FloatAnimationListener(@NonNull FloatViewManager manager, boolean hiding, @Nullable View targetView) {
        this.manager = manager;
        this.hiding = hiding;
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // While the switch is off, JDFloatView.onTouchEvent swallows every touch, so no drag can
        // move the window mid-animation.
        IncomingCallSwitch.getInstance().setEnabled(false);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        if (hiding) {
            if (targetView != null && manager.windowManager != null) {
                // isAttachedToWindow exists only from KitKat on. Older releases rely on the parent
                // check alone, inside a try block, so a failed removal is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (targetView.getParent() != null && targetView.isAttachedToWindow()) {
                        // removeViewImmediate takes the window down synchronously, before the
                        // switch is turned back on below.
                        manager.windowManager.removeViewImmediate(targetView);
                        if (Log.D) {
                            Log.d(FloatViewManager.class.getSimpleName(), "the view is removed");
                        }

                    }
                } else {
                    try {
                        if (targetView.getParent() != null) {
                            manager.windowManager.removeViewImmediate(targetView);
                            if (Log.D) {
                                Log.d(FloatViewManager.class.getSimpleName(), "the view is removed");
                            }
                        }

                    } catch (Exception e) {
                        if (Log.E) {
                            Log.e(FloatViewManager.class.getSimpleName(), "remove float view comes exception \n" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Clears the manager's own view, which is where FloatViewManager.animate started the
        // animation, whichever targetView was passed. This runs for both show and hide.
        manager.view.clearAnimation();
        IncomingCallSwitch.getInstance().setEnabled(true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
