/*
 * Finds the entry screen the way a home screen would, so it follows the manifest rather than a
 * class name. Only after that screen's setup does it drain the services the screen requested,
 * because they are queued during setup. Graphics run in native mode so that the final draw yields
 * real pixels instead of a blank bitmap.
 */
package com.dratero.eyerestreminderfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the launcher activity from the package manager, then every
 * service it started. Prints the screen's texts and writes target/start.png. Run it with
 * mvn test -Dtest=AppStart; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        // setPackage narrows the query to this app; get(0) throws when no launcher entry exists
        // and takes the first when there are several.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to a visible, laid-out
        // window, which the bitmap below needs for its size.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        // Each call removes one intent from the shadow's queue, so the loop ends once every
        // requested service has been built.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; )
        {
            Class<? extends Service> serviceClass =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // startId 1 and flags 0 match a first, ordinary start.
            Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
            System.out.println("started service: " + serviceClass.getName());
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first; a view that is not VISIBLE is dropped with all its children, and
     * empty TextViews print nothing.
     */
    static void printTexts(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
