/*
 * Robolectric test of OverlayService's floating button. The service's start intent is taken from a
 * splash launch. The service then runs while the faked front task switches between com.whatsapp
 * and another package: the button is attached while com.whatsapp is in front and removed
 * otherwise. A plain tap opens MainActivity in a new cleared task, a drag moves the button, and
 * the dragged x is kept in default preferences per package.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private static void inFront(String packageName) {
        // Replaces the running-task list with one task whose top activity belongs to packageName;
        // the button's presence in this test follows that list.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The floating button among the window's views, or null when it is not attached. */
    private static View floatingButton(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // The button's window is recognised by holding imageView1; other windows are skipped.
            if (view.findViewById(R.id.imageView1) != null) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0; x and y are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void buttonFollowsWhatsAppOpensStickersAndKeepsItsPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // SplashActivity must start OverlayService; its intent is reused below to start the
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, OverlayService.class), started.getComponent());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        inFront("com.whatsapp");
        // startCommand is called with flags 0 and start id 1.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        final OverlayService overlay = service.get();
        Device.idleUntil(() -> floatingButton(overlay) != null);
        View button = floatingButton(overlay);
        WindowManager.LayoutParams first = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, first.gravity);

        // Left and reopened without a drag, the button comes back at its default spot.
        inFront("org.example.other");
        Device.idleUntil(() -> floatingButton(overlay) == null);
        inFront("com.whatsapp");
        Device.idleUntil(() -> floatingButton(overlay) != null);
        // With no drag in between, gravity and offsets match the first attachment.
        WindowManager.LayoutParams again = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, again.gravity);
        assertEquals(first.x, again.x);
        assertEquals(first.y, again.y);

        // Down and up at one point with no move count as a tap, which starts MainActivity; only
        // the NEW_TASK and CLEAR_TASK bits are checked, so other flags may be set.
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), open.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                open.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_MOVE, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 200, 300);
        touch(button, MotionEvent.ACTION_UP, 200, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The drag centres the button under the last point and takes the layout width as its size:
        // a width of 100 would give x 150 and y 250 for the end point 200, 300.
        int size = params.width;
        assertEquals(200 - size / 2, params.x);
        assertEquals(300 - size / 2, params.y);

        inFront("org.example.other");
        Device.idleUntil(() -> floatingButton(overlay) == null);
        // Hiding the button stores its x under the key prefix joined with the front package;
        // Integer.MIN_VALUE flags a missing key.
        assertEquals(200 - size / 2, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("com.elrivik.KEY_LAST_KNOWN_X" + "com.whatsapp", Integer.MIN_VALUE));
        // Runs the service's destroy step before the test ends.
        service.destroy();
    }
}
