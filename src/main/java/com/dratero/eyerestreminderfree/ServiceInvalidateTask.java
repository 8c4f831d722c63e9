/*
 * When run, requests a redraw of the service's time bar, and does nothing while timeBar is null.
 */
package com.dratero.eyerestreminderfree;

class ServiceInvalidateTask implements Runnable
{
    final MainService service;

    ServiceInvalidateTask(MainService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        if (service.timeBar != null)
            service.timeBar.invalidate();
    }
}
