// Stand-in for Google Analytics' tracker, seen here only under its shrunk name: it logs each call
// to android.util.Log and sends nothing.
package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

public class p
{
    static final String TAG = "Analytics";
    static final p INSTANCE = new p();

    public static p a()
    {
        return INSTANCE;
    }

    public static p b()
    {
        return INSTANCE;
    }

    public void a(Activity activity)
    {
        Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
    }

    public void b(Activity activity)
    {
        Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
    }

    public void a(String category, String action, String label, long value)
    {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
    }
}
