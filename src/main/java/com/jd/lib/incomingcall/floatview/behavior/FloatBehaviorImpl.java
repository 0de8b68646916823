/*
 * Stores the pair given to bind, replacing any earlier pair; JDFloatViewTest reads both fields by
 * reflection, so renaming them breaks it.
 */
package com.jd.lib.incomingcall.floatview.behavior;

import android.view.View;

import com.jd.lib.incomingcall.ui.JDFloatView;

/**
 * Keeps the float view and the content it is bound to.
 */
public final class FloatBehaviorImpl implements FloatBehavior {

    private JDFloatView parent;
    private View view;

    @Override
    public void bind(JDFloatView parent, View view) {
        this.parent = parent;
        this.view = view;
    }
}
