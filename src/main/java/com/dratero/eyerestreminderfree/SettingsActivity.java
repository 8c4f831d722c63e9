/*
 * Preferences screen stored in the shared Preferences file, with handlers for the full_version and
 * notification_visibility entries and a banner ad. As in MoreActivity, each resume may first start
 * SplashActivity once 15 minutes have passed since the last interstitial. splashShown skips that
 * check on the resume right after the splash returns. Any menu item returns to MainActivity.
 */
package com.dratero.eyerestreminderfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.a.a.a.p;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends SherlockPreferenceActivity
{
    SharedPreferences prefs;
    AdView            adView;

    // an interstitial is shown at most once every 15 minutes
    public boolean shouldShowInterstitial()
    {
        // prefs is set only late in onCreate; until then, no splash is requested.
        if (prefs == null)
            return false;

        long lastShown = prefs.getLong("last_interstitial_shown", 0);
        if (lastShown == 0 || lastShown + 15 * 60 * 1000 < System.currentTimeMillis())
            return true;

        return false;
    }

    boolean splashShown;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1:
                splashShown = true;
                // A cancelled splash, such as one left with a back press, closes settings as well.
                if (resultCode != RESULT_OK)
                    finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_left_in, R.anim.fade_back);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.settings);
        // Must come before addPreferencesFromResource so that the entries read and write the
        // Preferences file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("Preferences");
        addPreferencesFromResource(R.xml.settings);
        // findPreference gives null for an absent key. full_version is used directly, so the
        // settings XML must define it. notification_visibility is checked and simply gets no
        // handler when absent.
        findPreference("full_version").setOnPreferenceClickListener(new FullVersionClickListener(this));
        Preference visibility = findPreference("notification_visibility");
        if (visibility != null)
            visibility.setOnPreferenceClickListener(new NotificationVisibilityClickListener(this));
        prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // onPause, onResume and onDestroy use adView, so R.layout.settings must contain
        // R.id.adView.
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy()
    {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {startActivity(intent);} catch (Exception ex)
        {
        }

        return true;
    }

    protected void onPause()
    {
        adView.pause();
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skipped right after the splash returns; otherwise an ad that was never shown would start
        // the splash again on every resume.
        if (!splashShown)
        {
            if (shouldShowInterstitial())
            {
                try
                {
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivityForResult(intent, 1);
                }
                catch (Exception ex)
                {
                }
            }
        }

        splashShown = false;

        adView.resume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with p.a().b(this) in onStop.
        p.a().a(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        p.a().b(this);
    }
}
