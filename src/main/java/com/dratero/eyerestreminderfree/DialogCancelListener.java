/*
 * Handles the negative button of the dialog built by NotificationVisibilityClickListener; a press
 * only cancels that dialog.
 */
package com.dratero.eyerestreminderfree;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DialogCancelListener implements OnClickListener
{
    final NotificationVisibilityClickListener owner;

    DialogCancelListener(NotificationVisibilityClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
