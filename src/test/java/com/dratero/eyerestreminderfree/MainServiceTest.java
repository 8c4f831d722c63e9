/*
 * Drives one service instance per test, built by create() before each test and torn down after,
 * and moves its cycle clock by hand instead of waiting. The timings asserted outline a cycle of
 * about 190 s: the bar grows through phases, and the cover is visible with a countdown by 181.5 s.
 * The cover fades near the end, and past 190 s everything resets. Settings are written to the same
 * "Preferences" file the service listens to, so their effect is checked on the running instance.
 */
package com.dratero.eyerestreminderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The service as Android creates it, on Robolectric's 320x470 screen. Its own timer may tick too;
 * the states below are ones that a tick a few milliseconds later leaves as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest
{
    ServiceController<MainService> controller;
    MainService service;

    static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @Before
    public void create()
    {
        controller = Robolectric.buildService(MainService.class).create();
        service = controller.get();
    }

    @After
    public void destroy()
    {
        if (service.timeBar != null)
            controller.destroy();
    }

    /**
     * Back-dates restStartTime so the cycle looks cycleTime ms old; for example, tickAt(130000)
     * puts it 130 s in the past. It then runs one tick by hand and idles the main looper, so the
     * view updates the tick posted are applied before the assertions.
     */
    void tickAt(long cycleTime)
    {
        service.restStartTime = System.currentTimeMillis() - cycleTime;
        service.tick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    WindowManager.LayoutParams barParams()
    {
        return (WindowManager.LayoutParams) service.timeBar.getLayoutParams();
    }

    /**
     * Down time and event time are equal and metaState is 0; the event goes through timeBar's own
     * dispatch, as a finger on the bar would.
     */
    void touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        service.timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cycleGrowsBarThenFadesCoverInAndOut()
    {
        tickAt(130000);
        assertEquals(2, service.phase);
        // In phase 2 the bar is two thicknesses long.
        assertEquals(service.barThickness * 2, barParams().width);

        tickAt(181500);
        assertEquals(View.VISIBLE, service.screenCover.getVisibility());
        assertEquals("9", service.remainTimeView.getText().toString());
        // Alpha values sampled 1 s apart must rise while the cover fades in.
        float fadingIn = service.coverAlpha;
        tickAt(182500);
        assertTrue(service.coverAlpha > fadingIn);

        tickAt(188700);
        assertEquals(1, service.phase);
        assertTrue(service.coverAlpha < 0.7f && service.barAlpha < 0.7f);
        assertEquals("2", service.remainTimeView.getText().toString());

        tickAt(190500);
        assertEquals(View.GONE, service.screenCover.getVisibility());
        assertEquals(0, service.phase);
        // Crossing 190 s restarts the cycle, with restStartTime set to about now.
        assertTrue(System.currentTimeMillis() - service.restStartTime < 1000);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // commit() writes synchronously, so the very next tick already sees the new flag and
        // vibrates for 350 ms.
        prefs().edit().putBoolean("etc_enable_vibration_alarm", true).commit();
        tickAt(190500);
        assertEquals(350, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void countdownEndsAtPhaseZeroAtTheCycleEnd()
    {
        // One millisecond before 190 s the bar is already empty, so phase 0 is reached at the end
        // of the countdown, not by the reset.
        tickAt(189999);
        assertEquals(0, service.phase);
        assertEquals(0, barParams().width);
    }

    @Test
    public void destroyBeforeQueuedViewChangesRun()
    {
        service.restStartTime = System.currentTimeMillis() - 185000;
        // There is no looper idle here, so the view changes this tick posted are still queued when
        // destroy runs; screenCover must still end up null.
        service.tick();
        controller.destroy();
        assertNull(service.screenCover);
    }

    @Test
    public void foregroundNotificationOpensMainActivity()
    {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent shows which screen a tap on the notification would
        // start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void tapOnBarHidesCoverAndRestartsCycle()
    {
        tickAt(185000);
        assertEquals(View.VISIBLE, service.screenCover.getVisibility());
        // A down and an up at the same spot count as a tap, which hides the cover and resets the
        // phase at once; the tick that follows confirms that restStartTime moved to now.
        touch(MotionEvent.ACTION_DOWN, 5, 100);
        touch(MotionEvent.ACTION_UP, 5, 100);
        assertEquals(View.GONE, service.screenCover.getVisibility());
        assertEquals(0, service.phase);
        service.tick();
        assertTrue(System.currentTimeMillis() - service.restStartTime < 1000);
    }

    @Test
    public void dragMovesBarToNearestSideAndIsSaved()
    {
        float[][] moves = {{310, 235}, {10, 100}, {160, 10}, {100, 460}};
        int[] sides = {1, 2, 3, 4};
        int[] gravities = {Gravity.RIGHT, Gravity.LEFT, Gravity.TOP, Gravity.BOTTOM};
        // Positions are offsets from the middle as a fraction of the screen's other dimension. On
        // the left or right side the offset is y/470 - 0.5, so y=100 gives about -0.287. On the
        // top or bottom it is x/320 - 0.5, so x=100 gives -0.1875. The first and third moves sit
        // on the centre line and give 0.
        float[] positions = {0f, 100f / 470 - 0.5f, 0f, 100f / 320 - 0.5f};
        for (int i = 0; i < moves.length; i++)
        {
            touch(MotionEvent.ACTION_DOWN, 0, 0);
            // Each move follows its press by 200 ms, which this back-dating of touchDownTime sets
            // up.
            service.touchDownTime -= 200;
            touch(MotionEvent.ACTION_MOVE, moves[i][0], moves[i][1]);
            assertEquals(sides[i], service.barSide);
            assertEquals(gravities[i], barParams().gravity);
            assertEquals(positions[i], service.barPosition, 0.001f);
        }
        // The central area changes nothing.
        touch(MotionEvent.ACTION_MOVE, 160, 235);
        assertEquals(4, service.barSide);

        tickAt(130000);
        // A tick after the drags leaves the last side, 4, in the preferences.
        assertEquals(4, prefs().getInt("time_bar_side", -1));

        touch(MotionEvent.ACTION_MOVE, 10, 300);
        // destroy saves the latest side without a tick in between, and a freshly created service
        // reads both side and position back.
        controller.destroy();
        assertEquals(2, prefs().getInt("time_bar_side", -1));
        service = (controller = Robolectric.buildService(MainService.class).create()).get();
        assertEquals(2, service.barSide);
        assertEquals(300f / 470 - 0.5f, service.barPosition, 0.001f);
    }

    @Test
    public void screenOffStopsAndScreenOnRestartsTimer()
    {
        tickAt(185000);
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, service.screenCover.getVisibility());
        // Screen off hides the cover and drops the timer; screen on builds a new one.
        assertNull(service.timer);

        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.timer);

        // Switching Robolectric to landscape swaps the screen to 470x320, which the service
        // rereads on the configuration broadcast.
        RuntimeEnvironment.setQualifiers("+land");
        service.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(470, service.screenWidth);
        assertEquals(320, service.screenHeight);
    }

    @Test
    public void settingsApplyToRunningService()
    {
        int normalLength = service.barLength;
        // Values are stored as strings, and each change reaches the running service at once, with
        // no restart.
        prefs().edit().putString("time_bar_size", "3").commit();
        assertTrue(service.barLength > normalLength);

        prefs().edit().putString("time_period_viewing_time", "60000").commit();
        // With a 60 s viewing time, 61 s into the cycle is already rest time.
        tickAt(61000);
        assertEquals(View.VISIBLE, service.screenCover.getVisibility());

        prefs().edit().putBoolean("screen_cover_use", false).commit();
        assertEquals(View.GONE, service.screenCover.getVisibility());

        prefs().edit().putBoolean("general_on", false).commit();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
