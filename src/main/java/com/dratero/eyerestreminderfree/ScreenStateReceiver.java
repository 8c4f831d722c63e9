/*
 * Passes screen broadcasts on to MainService. Screen off hides the cover and cancels the timer,
 * screen on calls startTimer(10000L), and a configuration change updates the screen size. Any
 * other action is ignored.
 */
package com.dratero.eyerestreminderfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver
{
    final MainService service;

    ScreenStateReceiver(MainService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            service.hideCover();
            service.cancelTimer();
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            service.startTimer(10000L);
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
            service.updateScreenSize();
    }
}
