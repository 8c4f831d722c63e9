/*
 * Covers the splash that shows an interstitial ad, and the rule that each screen requests the
 * splash on resume unless one was shown within the last quarter hour. Ad requests here never fill,
 * so the splash ends in one of three ways: the ad failure posted to the main looper, its timeout
 * task, or Back. The result code tells the calling screen whether to stay.
 */
package com.dratero.eyerestreminderfree;

import static com.dratero.eyerestreminderfree.MainServiceTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    SplashActivity splash;

    @After
    public void stopTimeout()
    {
        if (splash != null && splash.timeoutTimer != null)
            splash.timeoutTimer.cancel();
    }

    SplashActivity createSplash()
    {
        return splash = Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    @Test
    public void screensOpenSplashOnResumeAtMostOncePerQuarterHour()
    {
        for (Class<? extends Activity> screen : new Class[] {MainActivity.class, SettingsActivity.class, MoreActivity.class})
        {
            // Clearing the preferences removes last_interstitial_shown, so the splash is due.
            prefs().edit().clear().commit();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            assertEquals(SplashActivity.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(1, request.requestCode);

            // The resume right after the splash returns opens none; the next one does again.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
            // No ad loaded, so no show time was recorded; that is why the second resume asks
            // again.
            controller.pause().resume();
            assertNull(shadow.getNextStartedActivityForResult());
            controller.pause().resume();
            request = shadow.getNextStartedActivityForResult();
            assertEquals(SplashActivity.class.getName(), request.intent.getComponent().getClassName());

            shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            // A cancelled splash finishes the screen that asked for it.
            assertTrue(controller.get().isFinishing());

            // 14 min ago is 840000 ms, under the 900000 ms of a quarter hour, so a new screen
            // skips the splash.
            prefs().edit().putLong("last_interstitial_shown", System.currentTimeMillis() - 14 * 60 * 1000).commit();
            controller = Robolectric.buildActivity(screen).setup();
            assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        }
    }

    @Test
    public void splashFinishesOkWithoutAnAdAndCancelsOnBack()
    {
        prefs().edit().putLong("last_interstitial_shown", System.currentTimeMillis()).commit();
        SplashActivity recent = createSplash();
        // With a recent show, the splash finishes in onCreate with RESULT_OK.
        assertTrue(recent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());

        prefs().edit().clear().commit();
        createSplash();
        assertFalse(splash.isFinishing());
        // Idling runs the posted onAdFailedToLoad, which finishes the splash with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // Cancels this splash's timer before the next createSplash overwrites the field.
        stopTimeout();

        createSplash().onBackPressed();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
    }

    @Test
    public void adLoadedBeforeTimeoutIsShownAndRecordedAfterItIsIgnored()
    {
        new SplashAdListener(createSplash()).onAdLoaded();
        assertTrue(prefs().getLong("last_interstitial_shown", 0) > 0);
        // Scheduling on the timer throws, which shows that a loaded ad cancelled the timeout.
        assertThrows(IllegalStateException.class, () -> splash.timeoutTimer.schedule(new SplashTimeoutTask(splash), 1));

        prefs().edit().clear().commit();
        stopTimeout();
        new SplashTimeoutTask(createSplash()).run();
        assertTrue(splash.timedOut);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // timedOut, set by the task, makes a late onAdLoaded record nothing.
        new SplashAdListener(splash).onAdLoaded();
        assertEquals(0, prefs().getLong("last_interstitial_shown", 0));
    }
}
