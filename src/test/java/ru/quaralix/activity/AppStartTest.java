/*
 * Launches the app the way a home screen would, by asking the package manager for its launch
 * intent, then checks that the started activity shows the splash image and that starting it made
 * the log folder on external storage.
 */
package ru.quaralix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quaralix.cashboxtouchcs10.R;

/** Starts the app as a launcher does and prints what its screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void launchIntentShowsSplashAndMakesLogFolder() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, so a
        // wrong launcher entry fails here rather than later.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume, so onCreate has set the
        // layout and made the folder before any check runs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The content frame's first child is the root of the splash layout; the next line assumes
        // that root is a ViewGroup whose first child is the ImageView.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) splash).getChildAt(0);
        System.out.println(launcher.getName() + " shows " + splash.getClass().getSimpleName() + " with "
                + icon.getClass().getSimpleName() + " of drawable 0x"
                + Integer.toHexString(shadowOf(icon.getDrawable()).getCreatedFromResId()) + " ("
                + icon.getDrawable().getIntrinsicWidth() + "x" + icon.getDrawable().getIntrinsicHeight() + ")");
        assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "quaralix/logs").isDirectory());
    }
}
