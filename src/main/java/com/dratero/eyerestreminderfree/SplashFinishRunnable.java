/*
 * Finishes the splash with RESULT_OK; SplashTimeoutTask posts it through runOnUiThread so that
 * finish runs on the UI thread.
 */
package com.dratero.eyerestreminderfree;

class SplashFinishRunnable implements Runnable
{
    final SplashTimeoutTask task;

    SplashFinishRunnable(SplashTimeoutTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.finishWithOk();
    }
}
