/*
 * Checks which newly added packages each package-guard receiver uninstalls, depending on
 * Build.MODEL. A package counts as removed when the shadow package installer has recorded an
 * uninstall request for it, which CommonUtils.callSystemApp makes through
 * PackageInstaller.uninstall.
 */
package ru.quaralix.wso;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Each receiver is reached through its manifest registration, as the system reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PackageGuardTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    private boolean removed(String model, Class<? extends BroadcastReceiver> receiver, String action, String pkg)
    {
        ShadowBuild.setModel(model);
        ctx.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).setComponent(new ComponentName(ctx, receiver)));
        // Broadcasts are delivered on the main looper, so it must be run before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow installer keeps a status receiver per uninstall request, so a non-null result
        // means an uninstall was asked for.
        return shadowOf(ctx.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(pkg) != null;
    }

    private boolean removed(String model, Class<? extends BroadcastReceiver> receiver, String pkg)
    {
        // Defaults to ACTION_PACKAGE_ADDED, the action under which the tests expect removals.
        return removed(model, receiver, Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    @Test
    public void receiver390RemovesUnlistedAndPicksListByModel()
    {
        Class<PackageManagerReceiver390> r = PackageManagerReceiver390.class;
        assertTrue(removed("MHR-01-F-3", r, "com.example.game"));
        assertFalse(removed("MHR-01-F-3", r, "org.fdroid.fdroid"));
        // The same package is kept under the "-lfp" model and removed under "-ltb", a model ending
        // in "-dev" keeps any package, and a replaced package is left alone.
        assertFalse(removed("mhr-01-f-3-lfp", r, "com.lifepay.ui"));
        assertTrue(removed("mhr-01-f-3-ltb", r, "com.lifepay.ui"));
        assertFalse(removed("mhr-01-f-3-dev", r, "com.example.dev"));
        assertFalse(removed("MHR-01-F-3", r, Intent.ACTION_PACKAGE_REPLACED, "com.example.other"));
    }

    @Test
    public void receiver570RemovesUnlistedByBareName()
    {
        Class<PackageManagerReceiver570liteboxMts> r = PackageManagerReceiver570liteboxMts.class;
        assertTrue(removed("NEVA-01-F", r, "com.example.game"));
        // The listed package is kept when named without an activity or class part, and a "-dev"
        // model keeps everything.
        assertFalse(removed("NEVA-01-F", r, "ru.android.litebox"));
        assertFalse(removed("neva-01-f-dev", r, "com.example.dev"));
    }

    @Test
    public void receiverIndefitRemovesUnlistedOnEveryModel()
    {
        Class<PackageManagerReceiverIndefit> r = PackageManagerReceiverIndefit.class;
        // Unlike the other two receivers, this one removes unlisted packages even on a "-dev"
        // model, and it keeps the app's own package.
        assertTrue(removed("mhr-01-f-3-dev", r, "com.example.game"));
        assertFalse(removed("CS10", r, "ru.quaralix.cashboxtouchcs10"));
    }
}
