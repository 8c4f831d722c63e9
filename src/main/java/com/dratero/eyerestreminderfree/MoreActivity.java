/*
 * Screen with four buttons and a banner ad, with an action bar up arrow that returns to
 * MainActivity. Each button opens an external page, app list or share chooser, and then calls
 * p.b().a with a string naming the button. On each resume it may first start SplashActivity,
 * limited by the last_interstitial_shown time. onActivityResult sets splashShown, so the resume
 * that follows the splash's return skips that check. It writes snap_region_show true while in the
 * foreground and false on pause.
 */
package com.dratero.eyerestreminderfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.a.a.a.p;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreActivity extends SherlockActivity implements OnClickListener
{
    SharedPreferences prefs;

    AdView adView;

    /**
     * Writes the flag to the shared Preferences file with commit, which saves synchronously.
     * onResume passes true and onPause passes false, and both run after onCreate has set prefs.
     */
    public void setSnapRegionShown(boolean toSet)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("snap_region_show", toSet);
        editor.commit();
    }

    // an interstitial is shown at most once every 15 minutes
    public boolean shouldShowInterstitial()
    {
        if (prefs == null)
            return false;

        // A stored 0, the default when the key is absent, means an interstitial has never been
        // shown. 15 * 60 * 1000 is 900000 ms. Example: if the last show was at t, this returns
        // true only once the current time passes t + 900000.
        long lastShown = prefs.getLong("last_interstitial_shown", 0);
        if (lastShown == 0 || lastShown + 15 * 60 * 1000 < System.currentTimeMillis())
            return true;

        return false;
    }

    /**
     * Set when the splash returns and read by the onResume that follows it. Without it, a splash
     * that finished without showing an ad would leave the stored time unchanged and be started
     * again on every resume.
     */
    boolean splashShown;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1:
                splashShown = true;
                // Any other result closes this screen too, such as the RESULT_CANCELED the splash
                // sets on a back press.
                if (resultCode != RESULT_OK)
                    finish();
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonGetTheFullVersion:
                FullVersionLauncher.open(this);
                p.b().a("UI Action", "Button Press", "Get the full version - MoreActivity", 0L);
            break;

            case R.id.buttonVisitForum:
                // startActivity throws when no app can handle the link. The exception is
                // swallowed, and the p.b().a call below still runs.
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_visit_forum_url)));
                    startActivity(i);
                }
                catch (Exception ex) {}
                p.b().a("UI Action", "Button Press", "Visit forum - MoreActivity", 0L);
            break;

            case R.id.buttonFindMoreApps:
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example"));
                    startActivity(i);
                }
                catch (Exception ex) {}
                p.b().a("UI Action", "Button Press", "Find more apps - MoreActivity", 0L);
            break;

            case R.id.buttonShareOnSomething:
                try
                {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.more_share_subject));
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_share_text));
                    i.setType("text/plain");
                    // The chooser lets the user pick which app receives the plain-text subject and
                    // body.
                    startActivity(Intent.createChooser(i, getString(R.string.more_share_using)));
                }
                catch (Exception ex) {}
                p.b().a("UI Action", "Button Press", "Share - MoreActivity", 0L);
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Entry animation; onPause applies the matching exit pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.fade_back);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        // Same file name that SplashActivity and SettingsActivity open, so every screen shares one
        // last_interstitial_shown value.
        prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        setContentView(R.layout.more);
        findViewById(R.id.buttonGetTheFullVersion).setOnClickListener(this);
        findViewById(R.id.buttonVisitForum).setOnClickListener(this);
        findViewById(R.id.buttonFindMoreApps).setOnClickListener(this);
        findViewById(R.id.buttonShareOnSomething).setOnClickListener(this);

        // onPause, onResume and onDestroy all call adView, so they rely on onCreate having reached
        // this line.
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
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
        // If MainActivity is already in the task, the activities above it, this one included, are
        // finished. Any menu item, not only the up arrow, leads here.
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
        // Also cleared when the splash covers this screen; the next resume sets it again.
        setSnapRegionShown(false);
        overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
    }

    protected void onResume()
    {
        super.onResume();

        // Skipped on the resume right after the splash returns, for the reason given at
        // splashShown.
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

        // Cleared so the next ordinary resume checks the interval again.
        splashShown = false;

        setSnapRegionShown(true);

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
