package com.dratero.eyerestreminderfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherShowsRunningStateAndStartsService()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.info_status_text);
        assertEquals(activity.getString(R.string.info_status_running), status.getText().toString());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }
}
