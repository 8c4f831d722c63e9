/*
 * Shows a dialog with the notification visibility text when that preference is clicked. OK is
 * handled by DialogOkListener, and cancel only dismisses the dialog.
 */
package com.dratero.eyerestreminderfree;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class NotificationVisibilityClickListener implements OnPreferenceClickListener
{
    final SettingsActivity activity;

    NotificationVisibilityClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
                    .setMessage(R.string.notification_visibility_dialog_text)
                    .setPositiveButton(R.string.ok, new DialogOkListener(this))
                    .setNegativeButton(R.string.cancel, new DialogCancelListener(this))
                    .create().show();
        }
        catch (Exception ex) {}

        return true;
    }
}
