package com.dratero.eyerestreminderfree;

/**
 * Wraps updateBarSize as a Runnable so it can be queued to run later,
 * unless the service has been destroyed and its bar removed in the meantime.
 */
class ServiceUpdateTask implements Runnable
{
    final MainService service;

    ServiceUpdateTask(MainService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        if (service.timeBar != null)
            service.updateBarSize();
    }
}
