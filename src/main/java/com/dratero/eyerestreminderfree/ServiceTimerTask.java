/*
 * Timer task that calls MainService.tick on each run, on the Timer's own thread rather than the UI
 * thread.
 */
package com.dratero.eyerestreminderfree;

import java.util.TimerTask;

class ServiceTimerTask extends TimerTask
{
    final MainService service;

    ServiceTimerTask(MainService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        service.tick();
    }
}
