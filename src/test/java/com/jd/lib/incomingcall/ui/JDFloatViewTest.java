/*
 * Exercises JDFloatView and its FloatController under Robolectric with a paused main looper. setUp
 * builds the view from a layout and takes its manager, and shown attaches and shows it, then
 * advances the clock one second so the show animation ends. touch sends a synthetic event whose y
 * and raw y both equal rawY, then returns the window's y offset from its layout params. Usage
 * records are checked through the CallStatistics lines that ShadowLog keeps.
 */
package com.jd.lib.incomingcall.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jd.lib.incomingcall.config.IncomingCallSwitch;
import com.jd.lib.incomingcall.floatview.behavior.FloatBehaviorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JDFloatViewTest {

    private JDFloatView floatView;
    private FloatController manager;

    @Before
    public void setUp() {
        IncomingCallSwitch.getInstance().setEnabled(true);
        // Any inflatable layout serves as content here.
        floatView = new JDFloatView(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
        manager = floatView.getFloatManager();
    }

    private void shown() {
        manager.attach(floatView);
        manager.show(floatView);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int touch(int action, int rawY) {
        floatView.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, rawY, 0));
        return ((WindowManager.LayoutParams) floatView.getLayoutParams()).y;
    }

    /**
     * Looks only in the target's own class, so a field declared in a superclass is not found.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void attachAddsTheContentAndBindsABehavior() throws Exception {
        // No behaviour exists until attach runs.
        assertNull(manager.getBehavior());
        manager.attach(floatView);
        assertSame(floatView, manager.getView().getParent());
        assertTrue(manager.getBehavior() instanceof FloatBehaviorImpl);
        assertSame(floatView, field(manager.getBehavior(), "parent"));
        assertSame(manager.getView(), field(manager.getBehavior(), "view"));
    }

    @Test
    public void showAddsAnOverlayAtTheTopAndAnimatesTheContent() {
        manager.attach(floatView);
        manager.show(floatView);
        assertNotNull(floatView.getParent());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.TOP, params.gravity);
        // The window starts at offset 0 from the top edge.
        assertEquals(0, params.y);
        assertNotNull(manager.getView().getAnimation());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The animation is cleared once the idled looper ends the show animation.
        assertNull(manager.getView().getAnimation());
        assertTrue(floatView.isAttachedToWindow());
        // The switch is on again after the show animation has finished.
        assertTrue(IncomingCallSwitch.getInstance().isEnabled());
    }

    @Test
    public void dragMovesTheWindowAndCountsEachReleaseButNotATap() {
        shown();
        touch(MotionEvent.ACTION_DOWN, 100);
        // Each move adds its step since the previous event: 20 after 120, then 40 more at 160,
        // giving 60.
        assertEquals(20, touch(MotionEvent.ACTION_MOVE, 120));
        assertEquals(60, touch(MotionEvent.ACTION_MOVE, 160));
        touch(MotionEvent.ACTION_UP, 160);
        // A DOWN then UP with no MOVE is a tap and records nothing; the third gesture moves 10
        // pixels, is counted and writes the second log line.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 10);
        touch(MotionEvent.ACTION_UP, 10);
        // Each counted release logs a running total, 1 then 2.
        assertEquals(2, ShadowLog.getLogsForTag("CallStatistics").size());
        assertEquals("drag count 1", ShadowLog.getLogsForTag("CallStatistics").get(0).msg);
        assertEquals("drag count 2", ShadowLog.getLogsForTag("CallStatistics").get(1).msg);
    }

    @Test
    public void dragStopsAtTheTopAndAtTheBottom() {
        shown();
        touch(MotionEvent.ACTION_DOWN, 100);
        // A 50-pixel step up from 0 would give -50 and is held at 0; the next 10-pixel step up
        // stays at 0 too.
        assertEquals(0, touch(MotionEvent.ACTION_MOVE, 50));
        assertEquals(0, touch(MotionEvent.ACTION_MOVE, 40));
        Resources resources = Resources.getSystem();
        // Lowest offset is the screen height minus 200 dp in pixels; Math.round gives the same as
        // DPIUtil.dip2px's add-0.5-and-truncate for positive values.
        int maxOffset = resources.getDisplayMetrics().heightPixels
                - Math.round(200 * resources.getDisplayMetrics().density);
        assertEquals(maxOffset, touch(MotionEvent.ACTION_MOVE, 100_000));
        // Moving 10 back up from the held offset gives maxOffset - 10, so each step is added to
        // the clamped offset rather than measured from ACTION_DOWN.
        assertEquals(maxOffset - 10, touch(MotionEvent.ACTION_MOVE, 99_990));
    }

    @Test
    public void aViewFromXmlAttributesTakesTouchesWithoutAManager() {
        JDFloatView fromXml = new JDFloatView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // A view built from attributes has no manager, and onTouchEvent returns false without
        // failing.
        assertFalse(fromXml.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void touchesAreIgnoredWhileAnAnimationRuns() {
        shown();
        // The listener's start and end are called directly, so the test controls when an animation
        // counts as running.
        FloatAnimationListener listener = new FloatAnimationListener((FloatViewManager) manager, false, floatView);
        listener.onAnimationStart(null);
        touch(MotionEvent.ACTION_DOWN, 100);
        // While the animation runs, a 50-pixel drag leaves y at 0.
        assertEquals(0, touch(MotionEvent.ACTION_MOVE, 150));
        listener.onAnimationEnd(null);
        touch(MotionEvent.ACTION_DOWN, 100);
        // After onAnimationEnd the same drag moves the window to 50.
        assertEquals(50, touch(MotionEvent.ACTION_MOVE, 150));
    }

    @Test
    public void hideRemovesTheWindowAfterItsAnimation() {
        shown();
        manager.hide(floatView);
        // The hide animation runs, and the window stays attached until it ends.
        assertNotNull(manager.getView().getAnimation());
        assertTrue(floatView.isAttachedToWindow());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one simulated second the window is removed and the view has no parent.
        assertFalse(floatView.isAttachedToWindow());
        assertNull(floatView.getParent());
    }
}
