/*
 * Declares one hook pairing a float view with its content view; attach binds it, as
 * JDFloatViewTest checks.
 */
package com.jd.lib.incomingcall.floatview.behavior;

import android.view.View;

import com.jd.lib.incomingcall.ui.JDFloatView;

/**
 * The behaviour of a float window's content, bound to it on attach.
 */
public interface FloatBehavior {

    void bind(JDFloatView parent, View view);
}
