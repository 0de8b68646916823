/*
 * LinearLayout that hosts the float content and passes its touches to a FloatViewManager, except
 * while touch is switched off during an animation.
 */
package com.jd.lib.incomingcall.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.jd.lib.incomingcall.config.IncomingCallSwitch;
import com.weltetia.corelib.utils.Log;

public class JDFloatView extends LinearLayout {

    private final String tag = JDFloatView.class.getSimpleName();

    /**
     * Only the (Context, int) constructor creates a manager. Views built from XML attributes have
     * none and handle touches as a plain LinearLayout.
     */
    private FloatController manager;

    public JDFloatView(Context context, int resId) {
        super(context);
        // The manager inflates its content with this view as the container but does not add it;
        // attach must be called to add it.
        manager = new FloatViewManager(resId, context, this);
    }

    public JDFloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JDFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final FloatController getFloatManager() {
        return manager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While FloatAnimationListener has the switch off, this returns true and consumes the
        // touch, so nothing drags the window mid-animation.
        if (!IncomingCallSwitch.getInstance().isEnabled()) {
            return true;
        }
        if (Log.D) {
            Log.d(tag, "on touche event");
        }
        return manager == null ? super.onTouchEvent(event) : manager.handleTouch(event, this);
    }
}
