package com.dratero.eyerestreminderfree;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

class SplashAdListener extends AdListener
{
    final SplashActivity activity;

    SplashAdListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // A failed load still finishes with OK, so the calling screen stays open.
        activity.finishWithOk();
    }

    @Override
    public void onAdLoaded()
    {
       // An ad that arrives after the timeout is ignored; cancel() fails once the timeout task has
       // started. The time is recorded only when an ad is shown, so failed or late loads are tried
       // again on the next resume.
       if (!activity.timedOut && activity.timeoutTask.cancel())
        {
           activity.timeoutTimer.cancel();
           activity.interstitialAd.show();
           SharedPreferences.Editor editor = activity.prefs.edit();
           editor.putLong("last_interstitial_shown", System.currentTimeMillis());
           editor.commit();
        }
    }
}
