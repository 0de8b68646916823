/*
 * Owns a float view shown as an overlay window that spans the screen width, is 200 dp high and is
 * pinned to the top. The constructor prepares the window parameters and inflates the content, and
 * attach puts that content into a JDFloatView. show adds the target view as a window and plays an
 * enter animation. hide plays an exit animation, after which FloatAnimationListener removes the
 * window. handleTouch moves the window vertically by changing layoutParams.y.
 */
package com.jd.lib.incomingcall.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jd.lib.incomingcall.R;
import com.jd.lib.incomingcall.statistics.CallStatistics;
import com.jd.lib.incomingcall.floatview.behavior.FloatBehavior;
import com.jd.lib.incomingcall.floatview.behavior.FloatBehaviorImpl;
import com.weltetia.corelib.utils.Log;
import com.weltetia.jdsdk.utils.DPIUtil;

public final class FloatViewManager implements FloatController {

    /**
     * Package-visible so FloatAnimationListener can remove the window after a hide. It stays null
     * if setup threw before it was assigned.
     */
    WindowManager windowManager;
    private int lastTouchY;
    /**
     * Running vertical offset of the window. It is not reset on ACTION_DOWN, so each new drag
     * continues from where the last one left the window.
     */
    private int dragOffset;
    /**
     * Largest y the window may take: the screen height minus bottomGap. bottomGap is static, so it
     * is already set when this instance field is computed.
     */
    private int maxOffset = DPIUtil.getHeight() - bottomGap;
    private int currentY;
    /**
     * gap kept below the float window when it is dragged down
     */
    private static final int bottomGap = DPIUtil.dip2px(200f);
    /* package */ View view;
    private boolean dragged = false;
    private FloatBehavior behavior;
    private Context context;
    private WindowManager.LayoutParams layoutParams;

    private int dragCount;

    public FloatViewManager(int resId, Context context, LinearLayout ctn) {
        this.context = context;
        // init window param
        try {
            layoutParams = new WindowManager.LayoutParams();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for such windows;
                // earlier releases take TYPE_SYSTEM_ALERT.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // Top gravity makes layoutParams.y an offset down from the top edge of the screen.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with other windows. Not touch modal, so touches
            // outside this window pass to the windows behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = DPIUtil.dip2px(200f);
        } catch (Exception e) {
            if (Log.D) {
                Log.d(FloatViewManager.class.getSimpleName(), "init window param in exception" + e.getMessage());
                e.printStackTrace();
            }
        }
        // ctn supplies the layout params for the inflated root, but attachToRoot is false. The
        // view joins the container only in attach.
        view = LayoutInflater.from(context).inflate(resId, ctn, false);
    }

    @Override
    public final void attach(JDFloatView parentView) {
        if (view != null) {
            parentView.addView(view);
            behavior = new FloatBehaviorImpl();
            behavior.bind(parentView, view);
        }
    }

    @Override
    public final FloatBehavior getBehavior() {
        return behavior;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void show(View view) {
        if (view != null && windowManager != null) {
            animate(false, view);
        }
    }

    @Override
    public final void hide(View view) {
        if (view != null && windowManager != null) {
            animate(true, view);
        }
    }

    /**
     * targetView is the window view to add or remove. The animation itself always runs on the
     * manager's own inflated view.
     */
    private void animate(final boolean hide, final View targetView) {
        if (view == null) {
            return;
        }
        int animResId = hide ? R.anim.from_in_to_out : R.anim.from_out_to_in;
        if (!hide) {
            if (targetView != null && windowManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!targetView.isAttachedToWindow()) {
                        windowManager.addView(targetView, layoutParams);
                        if (Log.D) {
                            Log.d(FloatViewManager.class.getSimpleName(), "the view is added");
                        }
                    }
                } else {

                    try {
                        if (targetView.getParent() == null) {
                            windowManager.addView(targetView, layoutParams);
                            if (Log.D) {
                                Log.d(FloatViewManager.class.getSimpleName(), "the view is added");
                            }
                        }
                    } catch (Exception e) {
                        if (Log.E) {
                            Log.e(FloatViewManager.class.getSimpleName(), "add float view comes exception \n" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // The window is added before the animation starts, so the enter animation is visible.
        // Removal on a hide waits for the listener at the animation's end.
        FloatAnimationListener animationListener = new FloatAnimationListener(this, hide, targetView);
        if (view != null) {
            boolean animation = false;
            Context context = view.getContext();
            if (context != null) {
                Animation animationObj = AnimationUtils.loadAnimation(context, animResId);
                if (animationObj != null) {
                    animationObj.setAnimationListener(animationListener);
                    view.startAnimation(animationObj);
                    animation = true;
                }
            }
            // Without a loaded animation, only visibility changes and no listener runs, so on a
            // hide the view stays in the window with visibility GONE.
            if (!animation) {
                if (hide) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final boolean handleTouch(MotionEvent event, JDFloatView targetView) {

        if (targetView != null && windowManager != null && layoutParams != null) {

            int action = event.getAction();

            switch (action) {

                // Start of a gesture: records the finger's screen Y and recomputes the limit from
                // the current DPIUtil height.
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    lastTouchY = (int) event.getRawY();
                    maxOffset = DPIUtil.getHeight() - bottomGap;
                    break;

                case MotionEvent.ACTION_MOVE:

                    dragged = true;
                    currentY = (int) event.getRawY();
                    // Adds only the movement since the last event. Example: the last Y was 500 and
                    // the new Y is 540, so an offset of 100 becomes 140.
                    dragOffset += (currentY - lastTouchY);

                    lastTouchY = currentY;

                    // A negative offset is used only while the window is still below the top (y
                    // above 0); otherwise both snap to 0. Example: with y at 0, an offset of -30
                    // gives y 0 and offset 0.
                    if (dragOffset < 0) {
                        if (Math.abs(dragOffset) < maxOffset
                                && layoutParams.y > 0) {
                            layoutParams.y = dragOffset;
                        } else {
                            layoutParams.y = 0;
                            dragOffset = 0;
                        }
                    } else {
                        // Example: with a height of 2000 px and a bottomGap of 600 px, the limit
                        // is 1400, so an offset of 1500 becomes 1400 for both y and the offset.
                        if (dragOffset < maxOffset) {
                            layoutParams.y = dragOffset;
                        } else {
                            layoutParams.y = maxOffset;
                            dragOffset = maxOffset;
                        }
                    }
                    windowManager.updateViewLayout(targetView, layoutParams);

                    break;

                case MotionEvent.ACTION_UP:

                    // Only gestures with at least one MOVE count as drags, so a plain tap leaves
                    // the counter alone.
                    if (dragged) {
                        dragCount++;
                        CallStatistics.getInstance().recordDragCount(dragCount);
                    }
                    dragged = false;
                    maxOffset = DPIUtil.getHeight() - bottomGap;
                    break;
            }
        }

        // Every event is consumed, including ACTION_DOWN, so the view keeps receiving the rest of
        // the gesture even when this method did nothing.
        return true;
    }
}
