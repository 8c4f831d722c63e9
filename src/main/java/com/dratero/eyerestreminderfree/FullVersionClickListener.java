/*
 * Opens the full version through FullVersionLauncher when the full_version preference, which
 * SettingsActivity wires up in onCreate, is clicked.
 */
package com.dratero.eyerestreminderfree;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class FullVersionClickListener implements OnPreferenceClickListener
{
    final SettingsActivity activity;

    FullVersionClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        FullVersionLauncher.open(activity);
        // Returning true marks the click as handled.
        return true;
    }
}
