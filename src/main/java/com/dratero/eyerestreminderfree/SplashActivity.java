/*
 * Splash started with request code 1 by the settings and more screens. It finishes with RESULT_OK
 * when no ad is due, when the ad fails to load, or after a 12000 ms timeout, and with
 * RESULT_CANCELED on a back press. onCreate requests the ad and schedules SplashTimeoutTask;
 * SplashAdListener shows the ad only if it loads first. onPause cancels the timer and sets
 * timedOut, so a later resume finishes the splash unless isLoaded still reports an ad.
 */
package com.dratero.eyerestreminderfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

public class SplashActivity extends Activity
{
    SharedPreferences prefs;

    InterstitialAd interstitialAd;
    Timer          timeoutTimer;
    SplashTimeoutTask timeoutTask;
    /**
     * Set by the timeout task or by onPause; SplashAdListener checks it and drops an ad that loads
     * too late.
     */
    boolean        timedOut = false;

    final void finishWithOk()
    {
        setResult(RESULT_OK);
        finish();
    }

    // an interstitial is shown at most once every 15 minutes
    public boolean shouldShowInterstitial()
    {
        if (prefs == null)
            return false;

        long lastShown = prefs.getLong("last_interstitial_shown", 0);
        if (lastShown == 0 || lastShown + 15 * 60 * 1000 < System.currentTimeMillis())
            return true;

        return false;
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        if (shouldShowInterstitial())
        {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new SplashAdListener(this));

            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);

            timeoutTimer = new Timer();
            timeoutTask = new SplashTimeoutTask(this);
            // Runs on the Timer's thread after 12 seconds; the task passes finishing back to the
            // UI thread.
            timeoutTimer.schedule(timeoutTask, 12000L);
        }
        else
            finishWithOk();
    }

    @Override
    public void onPause()
    {
        // timeoutTimer stays null when onCreate requested no ad.
        if (timeoutTimer != null)
            timeoutTimer.cancel();

        timedOut = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else if (timedOut)
            finishWithOk();
    }
}
