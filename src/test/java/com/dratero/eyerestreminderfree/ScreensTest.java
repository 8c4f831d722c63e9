/*
 * Opens the three screens through Robolectric and checks what each user action starts, reading
 * intents back from the shadows in the order they were started. Every screen except the one in the
 * first test is opened through open(). open() marks the splash as just shown, so no SplashActivity
 * request comes before the intents under test. Settings and the service share the "Preferences"
 * file, so a click in one shows up in the other.
 */
package com.dratero.eyerestreminderfree;

import static com.dratero.eyerestreminderfree.MainServiceTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * The same URI that FullVersionLauncher sends.
     */
    static final String STORE_PAGE = "market://details?id=com.dratero.eyerestreminder";

    /** Opens a screen whose splash was just shown, so resuming it starts no other one. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen)
    {
        // A time of now falls within the quarter hour that SplashTest shows the screens wait
        // between splashes.
        prefs().edit().putLong("last_interstitial_shown", System.currentTimeMillis()).commit();
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * Pops the oldest activity intent not yet read, or returns null when there is none, so each
     * call sees a different start.
     */
    static Intent next(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Preference click(SettingsActivity settings, String key)
    {
        Preference preference = settings.findPreference(key);
        // Passing the preference screen runs the same path as a tap, including the preference's
        // click listener.
        preference.performClick(settings.getPreferenceScreen());
        return preference;
    }

    @Test
    public void launcherShowsRunningStateAndStartsService()
    {
        // Built without open(), so the splash may also be requested; only the service queue is
        // read here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh install counts as switched on.
        assertEquals(main.getString(R.string.info_status_running), main.statusText.getText().toString());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void onOffButtonFlipsStateAndStartsServiceWhenSwitchedOn()
    {
        MainActivity main = open(MainActivity.class).get();
        // Drops the service start made during setup, so only the button's effect is seen.
        shadowOf(main).clearStartedServices();
        Button button = (Button) main.findViewById(R.id.info_status_button);

        button.performClick();
        assertEquals(main.getString(R.string.info_status_stopped), main.statusText.getText().toString());
        assertEquals(main.getString(R.string.info_status_to_run_button), button.getText().toString());
        assertFalse(prefs().getBoolean("general_on", true));
        assertNull(shadowOf(main).getNextStartedService());

        button.performClick();
        assertEquals(main.getString(R.string.info_status_running), main.statusText.getText().toString());
        assertEquals(main.getString(R.string.info_status_to_stop_button), button.getText().toString());
        assertTrue(prefs().getBoolean("general_on", false));
        assertNotNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void optionsMenuOpensSettingsAndMoreAndUpReturnsToMain()
    {
        MainActivity main = open(MainActivity.class).get();
        // next() takes each menu item's intent before the next click, so the two checks don't see
        // each other's starts.
        assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.more));
        assertEquals(MoreActivity.class.getName(), next(main).getComponent().getClassName());

        for (Activity screen : new Activity[] {open(SettingsActivity.class).get(), open(MoreActivity.class).get()})
        {
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = next(screen);
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            // The up intent must carry FLAG_ACTIVITY_CLEAR_TOP alone; any extra flag fails the
            // equality.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
        }
    }

    @Test
    public void settingsScreenWritesWhatTheServiceReads()
    {
        SettingsActivity settings = open(SettingsActivity.class).get();
        // The screen must write to the file the service reads, and every key the service reads
        // must exist on it.
        assertEquals("Preferences", settings.getPreferenceManager().getSharedPreferencesName());
        for (String key : new String[] {"general_on", "time_period_viewing_time", "time_period_rest_time",
                "time_bar_show", "time_bar_size", "time_bar_opacity", "screen_cover_use",
                "screen_cover_max_opacity", "etc_enable_vibration_alarm"})
            assertNotNull(key, settings.findPreference(key));

        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // The click turns the checkbox off from its default, and the already created service picks
        // up the change through the shared file.
        click(settings, "screen_cover_use");
        assertFalse(service.get().screenCoverUsed);
        service.destroy();
    }

    @Test
    public void notificationVisibilityDialogOkOpensAppDetailsAndCancelCloses()
    {
        SettingsActivity settings = open(SettingsActivity.class).get();
        click(settings, "notification_visibility");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent details = next(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is "package:" followed by this app's own package name, as DialogOkListener
        // builds it.
        assertEquals("package:com.dratero.eyerestreminderfree", details.getDataString());

        click(settings, "notification_visibility");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(next(settings));
    }

    @Test
    public void fullVersionOpensStorePageFromEveryEntry()
    {
        MainActivity main = open(MainActivity.class).get();
        main.findViewById(R.id.get_the_full_version_button).performClick();
        SettingsActivity settings = open(SettingsActivity.class).get();
        click(settings, "full_version");
        MoreActivity more = open(MoreActivity.class).get();
        more.findViewById(R.id.buttonGetTheFullVersion).performClick();
        // Each of the three entries leaves its store intent on its own screen's queue.
        for (Activity screen : new Activity[] {main, settings, more})
        {
            Intent store = next(screen);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE_PAGE, store.getDataString());
        }
    }

    @Test
    public void moreScreenOpensForumAppsAndShareChooser()
    {
        ActivityController<MoreActivity> controller = open(MoreActivity.class);
        MoreActivity more = controller.get();
        // The flag is true while the screen is resumed, and onPause clears it, as checked at the
        // end.
        assertTrue(prefs().getBoolean("snap_region_show", false));

        more.findViewById(R.id.buttonVisitForum).performClick();
        assertEquals(more.getString(R.string.more_visit_forum_url), next(more).getDataString());
        more.findViewById(R.id.buttonFindMoreApps).performClick();
        // A literal URL, unlike the forum button's, which comes from a string resource.
        assertEquals("http://apps.example", next(more).getDataString());
        more.findViewById(R.id.buttonShareOnSomething).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the plain-text ACTION_SEND, with
        // subject and text from resources.
        Intent chooser = next(more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(more.getString(R.string.more_share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(more.getString(R.string.more_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        controller.pause();
        assertFalse(prefs().getBoolean("snap_region_show", true));
    }
}
