/*
 * Contract between JDFloatView and the object that owns its content, the window placement, the
 * show and hide animations and drag handling.
 */
package com.jd.lib.incomingcall.ui;

import android.view.MotionEvent;
import android.view.View;

import com.jd.lib.incomingcall.floatview.behavior.FloatBehavior;

public interface FloatController {

    void attach(JDFloatView parentView);

    FloatBehavior getBehavior();

    View getView();

    void show(View view);

    void hide(View view);

    boolean handleTouch(MotionEvent event, JDFloatView targetView);
}
