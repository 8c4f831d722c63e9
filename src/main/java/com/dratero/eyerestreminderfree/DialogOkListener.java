/*
 * Click handler for the OK button of a dialog raised by NotificationVisibilityClickListener. It
 * reads the owner's activity to build an ACTION_APPLICATION_DETAILS_SETTINGS intent for this app's
 * own package, and starts the intent from that activity.
 */
package com.dratero.eyerestreminderfree;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class DialogOkListener implements OnClickListener
{
    final NotificationVisibilityClickListener owner;

    DialogOkListener(NotificationVisibilityClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // From Android 4.3 on, the icon is hidden by switching off this app's notifications in its
        // system details screen. Any exception while opening it is ignored.
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + owner.activity.getPackageName()));
            owner.activity.startActivity(intent);
        }
        catch (Exception ex) {}

        // Dismissal sits outside the try, so the dialog closes whether or not the details screen
        // could be opened.
        dialog.dismiss();
    }
}
