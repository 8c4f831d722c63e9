package com.dratero.eyerestreminderfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class FullVersionLauncher
{
    /**
     * Opens the store page of the full version, whose package is this one's without "free". If no
     * activity can handle the intent, the exception is ignored.
     */
    static void open(Activity activity)
    {
        try
        {
            // ScreensTest.STORE_PAGE repeats this URI, so the two must change together.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dratero.eyerestreminder"));
            activity.startActivity(i);
        }
        catch (Exception ex) {}
    }
}
