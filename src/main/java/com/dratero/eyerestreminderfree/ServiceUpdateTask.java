package com.dratero.eyerestreminderfree;

/**
 * Wraps updateBarSize as a Runnable so it can be queued to run later.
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
        service.updateBarSize();
    }
}
