/*
 * Ends the splash once the 12000 ms timeout passes. It runs on the Timer's thread, sets timedOut,
 * and then posts SplashFinishRunnable so that finishing happens on the UI thread.
 */
package com.dratero.eyerestreminderfree;

import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask
{
    final SplashActivity activity;

    SplashTimeoutTask(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Set before posting so that SplashAdListener ignores any ad that loads from now on.
        activity.timedOut = true;
        activity.runOnUiThread(new SplashFinishRunnable(this));
    }
}
