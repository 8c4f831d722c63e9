package com.dratero.eyerestreminderfree;

import android.graphics.Color;
import android.view.View;

class ServiceDisplayUpdateTask implements Runnable
{
    final MainService service;

    ServiceDisplayUpdateTask(MainService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        // Changes views, so this must run on the UI thread. When the cover is not used, it is
        // forced to GONE. A refresh still queued when the service is destroyed has no cover left.
        if (service.screenCover == null)
            return;
        if (!service.screenCoverUsed)
            service.coverVisibility = View.GONE;
        else
        {
            service.remainTimeView.setText(String.valueOf(service.secondsRemaining));

            // Alpha is maxCoverOpacity * coverAlpha scaled to 0-255, e.g. 0.8 * 255 * 0.5 = 102.
            // Only the RGB bytes of coverColor are used.
            int clr = Color.argb
            (
                    (int) (service.maxCoverOpacity * 255 * service.coverAlpha),
                    (service.coverColor >> 16) & 0xFF,
                    (service.coverColor >> 8) & 0xFF,
                    service.coverColor & 0xFF
            );
            service.screenCover.setBackgroundColor(clr);
        }

        service.screenCover.setVisibility(service.coverVisibility);
    }
}
