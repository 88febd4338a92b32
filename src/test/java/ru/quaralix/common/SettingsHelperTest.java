/*
 * Drives SettingsHelper through Robolectric's shadow framework. Before each test MainActivity is
 * started, which also makes the log folder, and its instance is passed as the context. Screens
 * opened are read back from the activity's queue of started intents. Installed apps are faked by
 * giving packages a launcher activity in the shadow package manager, and errors are checked by
 * reading the "stshlp" log file.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import ru.quaralix.activity.MainActivity;

/** The helpers are called as the app's native part calls them: with the started app's activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest
{
    private Activity ctx;

    @Before
    public void startApp()
    {
        ctx = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the oldest intent from the activity's queue, so each call
     * consumes one and null means no screen was started.
     */
    private Intent shown(String setCode, String deviceName)
    {
        SettingsHelper.showSettingsPage(setCode, deviceName, ctx);
        return shadowOf(ctx).getNextStartedActivity();
    }

    /**
     * A MAIN/LAUNCHER filter on an invented activity makes the package count as installed and
     * gives it a launch intent.
     */
    private void installLauncher(String pkg) throws Exception
    {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void showSettingsPageOpensTheScreenOfACode()
    {
        Intent wifi = shown("wifi", "cs10");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        // Only NEW_TASK is set, since the intent leaves the app's own task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wifi.getFlags());
        assertEquals(Settings.ACTION_DATE_SETTINGS, shown("date", "cs10").getAction());

        // "showMe" brings the app's own MainActivity back to the front with CLEAR_TOP and
        // SINGLE_TOP instead of opening a settings screen.
        Intent me = shown("showMe", "cs10");
        assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, me.getFlags());

        // The device name picks the target: on "tps390" the security code opens a named settings
        // component, on "cs10" the generic action; "eth" has a named component on "tps570" but no
        // component on "cs10".
        assertEquals("com.android.settings.ChooseLockGeneric", shown("security", "tps390").getComponent().getClassName());
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shown("security", "cs10").getAction());
        assertEquals("com.android.settings.Settings$EthernetSettingsActivity", shown("eth", "tps570").getComponent().getClassName());
        assertNull(shown("eth", "cs10").getComponent());

        // Unknown codes, and "hitob" on "cs10", start nothing.
        assertNull(shown("noSuchCode", "cs10"));
        assertNull(shown("hitob", "cs10"));
    }

    @Test
    public void showSettingsPageStartsInstalledPackages() throws Exception
    {
        installLauncher("org.fdroid.fdroid");
        installLauncher("com.islonline.isllight.mobile.android");
        installLauncher("com.teamviewer.quicksupport.market");

        // The store package is started through its launch intent with the boolean extra "extraTab"
        // set to true.
        Intent store = shown("appStore", "cs10");
        assertEquals("org.fdroid.fdroid", store.getComponent().getPackageName());
        assertTrue(store.getBooleanExtra("extraTab", false));

        // For "tvqs" the choice follows Build.MODEL, not the device name argument: model
        // MHR-01-F-3 gets the first remote-support package and CS10 the second.
        ShadowBuild.setModel("MHR-01-F-3");
        assertEquals("com.islonline.isllight.mobile.android", shown("tvqs", "cs10").getComponent().getPackageName());
        ShadowBuild.setModel("CS10");
        assertEquals("com.teamviewer.quicksupport.market", shown("tvqs", "cs10").getComponent().getPackageName());
    }

    @Test
    public void showSystemFileManagerOpensTheFolderWhenInstalled() throws Exception
    {
        // With no file-manager package installed nothing starts; once it is installed, the folder
        // is passed in the "saved_path" extra.
        SettingsHelper.showSystemFileManager("/storage/emulated/0/Download", ctx);
        assertNull(shadowOf(ctx).getNextStartedActivity());

        installLauncher("com.mediatek.filemanager");
        SettingsHelper.showSystemFileManager("/storage/emulated/0/Download", ctx);
        Intent fm = shadowOf(ctx).getNextStartedActivity();
        assertEquals("com.mediatek.filemanager", fm.getComponent().getPackageName());
        assertEquals("/storage/emulated/0/Download", fm.getStringExtra("saved_path"));
    }

    @Test
    public void startHotspotSetsClientLimitStopsWifiAndAddsTheNetwork() throws Exception
    {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // A limit of "1" is stored as 1 in the system setting; the call also turns client Wi-Fi
        // off and adds a network whose SSID is stored unquoted.
        assertEquals("", SettingsHelper.startHotspot(ctx, "cs10-ap", "secret123", "1"));
        assertEquals(1, Settings.System.getInt(ctx.getContentResolver(), "wifi_hotspot_max_client_num"));
        assertFalse(wifi.isWifiEnabled());
        boolean added = false;
        for (WifiConfiguration conf : wifi.getConfiguredNetworks())
        {
            added |= conf.SSID.equals("cs10-ap");
        }
        assertTrue(added);
        // The test expects a NoSuchMethodException in the log, while the call still returns "".
        assertTrue(GhLoggerTest.logLines("stshlp").toString().contains("NoSuchMethodException"));

        // A limit of "0" is stored as 5.
        SettingsHelper.startHotspot(ctx, "cs10-ap", "secret123", "0");
        assertEquals(5, Settings.System.getInt(ctx.getContentResolver(), "wifi_hotspot_max_client_num"));
    }

    @Test
    public void checkWifiSwitchesWifiOnAndJoinsTheNetwork() throws Exception
    {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);

        // With Wi-Fi off, the report has three lines ending in an internet check, and the network
        // is added with SSID and key in double quotes; a second call finds Wi-Fi on and reports
        // only that it was already on.
        assertEquals("WiFi был выключен. Включение WiFi\nПытаюсь подключиться к сети quaralix\nИнтернет: есть\n",
                SettingsHelper.checkWifi(ctx, "shop", "key12345"));
        assertTrue(wifi.isWifiEnabled());
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"shop\"", joined.SSID);
        assertEquals("\"key12345\"", joined.preSharedKey);

        assertEquals("WiFi уже был включен до этого\n", SettingsHelper.checkWifi(ctx, "shop", "key12345"));
    }

    @Test
    public void getHotspotAddressGivesTheLast192168Address() throws Exception
    {
        // Repeats the lookup over the host's own interfaces: the last 192.168. address in
        // enumeration order, or "" if there is none, so the test holds on any machine.
        String expected = "";
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InetAddress address : Collections.list(intf.getInetAddresses()))
            {
                if (address.getHostAddress().startsWith("192.168.")) expected = address.getHostAddress();
            }
        }
        assertEquals(expected, SettingsHelper.getHotspotAddress(ctx));
    }

    @Test
    public void cs10FiscalPowerOnLogsAMissingNode() throws Exception
    {
        SettingsHelper.cs10FiscalPowerOn();
        // The node the call opens does not exist on the test host, so the test expects the
        // FileNotFoundException to be logged rather than thrown.
        assertTrue(GhLoggerTest.logLines("stshlp").toString().contains("cs10FiscalPowerOn exception: java.io.FileNotFoundException"));
    }
}
