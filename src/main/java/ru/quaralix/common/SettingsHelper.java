/*
 * Collects static helpers the app calls to reach device settings and hardware. They find a
 * 192.168.x.x local address, start a Wi-Fi access point, turn Wi-Fi on and join a network, open
 * settings screens or other apps by code, open a file manager at a path, and switch power on
 * through a sysfs node. Each method stands alone and none reads m_instance. Several of them block
 * the calling thread with fixed sleeps of 5 or 7 seconds.
 */
package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import ru.quaralix.activity.MainActivity;

public class SettingsHelper
{
    private final static String TAG = "stshlp";
    /**
     * The constructor overwrites this with each new instance, so it holds the latest one.
     */
    private static SettingsHelper m_instance;

    public SettingsHelper()
    {
        m_instance = this;
    }

    public static String getHotspotAddress(Context context)
    {
        String hotspotAddress = "";
        try
        {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); )
            {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    String address = inetAddress.getHostAddress();
                    if (!address.startsWith("192.168.")) continue;

                    hotspotAddress = address;
                }
            }
        } catch (Exception e) { }

        return hotspotAddress;
    }

    public static String startHotspot(Context ctx, String ssid, String password, String singleMode)
    {
        GhLogger.log(TAG, "BEFORE_APP_HOTSPOT: " + ssid);
        // The client limit is 1 when singleMode is exactly "1" and 5 otherwise; singleMode must be
        // non-null. Writing a system setting needs the write-settings permission.
        Settings.System.putInt(ctx.getContentResolver(), "wifi_hotspot_max_client_num", singleMode.equals("1") ? 1 : 5);
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null)
        {
            // Station Wi-Fi is turned off first and given five seconds to settle before the access
            // point is enabled.
            if(wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(false);
                try
                {
                    Thread.sleep(5000);
                } catch(Exception ex) {}
            }
        }
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // The SSID and key are used as given, without the quotes that checkWifi adds.
        wifiConfiguration.SSID = ssid;
        wifiConfiguration.preSharedKey = password;
        GhLogger.log(TAG, "INIT_CONF " + ssid);
        wifiConfiguration.hiddenSSID = false;
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedKeyManagement.set(4); // WPA2_PSK
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        try {

            wifiManager.addNetwork(wifiConfiguration);

            // setWifiApEnabled is a hidden WifiManager method, so it is looked up by reflection.
            // Any failure, including a null WifiManager reaching addNetwork, is logged, and the
            // method still returns "".
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, wifiConfiguration, true);

        } catch (Exception e) {
            GhLogger.log(TAG, e.toString());
        }
        return "";
    }

    /**
     * Acts only when Wi-Fi is off: it enables Wi-Fi, adds and selects the given network, then
     * reports whether any network is connected or connecting. If Wi-Fi is already on, or
     * WifiManager is null, it returns only the "already on" line. The result is multi-line status
     * text in Russian, and an exception replaces all of it with the exception text. The enabling
     * path sleeps at least 14 seconds.
     */
    public static String checkWifi(Context ctx, String ssid, String password)
    {
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null && !wifiManager.isWifiEnabled())
            {
                result += "WiFi был выключен. Включение WiFi\n";
                wifiManager.setWifiEnabled(true);
                Thread.sleep(7000);
                result += "Пытаюсь подключиться к сети quaralix\n";

                WifiConfiguration conf = new WifiConfiguration();

                // WifiConfiguration expects ASCII SSIDs and passphrases wrapped in double quotes.
                conf.SSID = "\"".concat(ssid).concat("\"");

                conf.preSharedKey = "\"".concat(password).concat("\"");

                int networkid = wifiManager.addNetwork(conf);

                wifiManager.saveConfiguration();
                // Disconnecting before enableNetwork(networkid, true), which disables the other
                // saved networks, makes the reconnect try only the new one.
                wifiManager.disconnect();

                wifiManager.enableNetwork(networkid, true);
                wifiManager.reconnect();
                Thread.sleep(7000);
                ConnectivityManager connManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Checks the active network of any type, so a mobile data connection also counts
                // as connected.
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                boolean isConnected = networkInfo != null &&
                        networkInfo.isConnectedOrConnecting();
                result += "Интернет: " + (isConnected ? "есть" : "нет") + "\n";

            } else
            {
                result += "WiFi уже был включен до этого\n";
            }
        }
        catch(Exception ex)
        {
            result = ex.toString();
        }

        GhLogger.log(TAG, "WIFI_CHECK_RESULT: " + result);
        return result;
    }

    /**
     * Dispatches on setCode, and codes that match nothing do nothing. "showMe" and "hitob" start
     * their activity (if "hitob"'s package is installed) and return at once. Branches that leave
     * intent null act directly. setCode must be non-null, and deviceName too for "security" and
     * "eth".
     */
    public static void showSettingsPage(String setCode, String deviceName, Context ctx)
    {
        GhLogger.log(TAG, "showSettingsPage " + setCode);
        Intent intent = null;

        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
        // reuses it instead of stacking a new one.
        if(setCode.equals("showMe"))
        {
            intent = new Intent(ctx, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(intent);
            return;
        }
        else if(setCode.equals("hitob"))
        {
            intent = ctx.getPackageManager().getLaunchIntentForPackage("org.lanter.hits");
            if(intent != null)
            {
                ctx.startActivity(intent);
            }
            return;
        }
        else if(setCode.equals("storka"))
        {
            try
            {
                // expandSettingsPanel is not public API, so it is called by reflection on the
                // "statusbar" service; failures are only logged.
                Object sbservice = ctx.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method showsb = statusbarManager.getMethod("expandSettingsPanel");
                showsb.invoke(sbservice);
            } catch(Exception ex) {
                GhLogger.log(TAG, "NOT_FOUND: " + ex.toString());
            }
        }
        else if(setCode.equals("rtest"))
        {
            try
            {
                // Hands the package at this fixed path to RecoverySystem.installPackage, which
                // reboots into recovery on success, so code after it may not run.
                File recoveryFile = new File("/sdcard/Download/ota/update.zip");
                RecoverySystem.installPackage(ctx, recoveryFile);
            } catch (Exception ex) {
                GhLogger.log(TAG, "rtest exception: " + ex.toString());
            }
        }
        else if(setCode.equals("fullSts"))
        {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        else if(setCode.equals("mtkFileManager"))
        {
            intent = ctx.getPackageManager().getLaunchIntentForPackage("com.mediatek.filemanager");
            if(intent != null)
            {
                // Opens the file manager at the primary storage root.
                intent.putExtra("saved_path", "/storage/emulated/0");
            }
        }
        else if(setCode.equals("appStore"))
        {
            intent = ctx.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
            if(intent != null)
            {
                intent.putExtra("extraTab", true);
            }
        }
        else if(setCode.equals("tvqs"))
        {
            // Lowercasing makes the model match case-insensitive; the four listed models select
            // the first package and every other model the second.
            String model = Build.MODEL.toLowerCase();

            if(model.equals("mhr-01-f-3") ||
                    model.equals("mhr-01-f-3-dev") ||
                    model.equals("mhr-01-f-3-ltb") ||
                    model.equals("mhr-01-f-3-lfp"))
            {
                intent = ctx.getPackageManager().getLaunchIntentForPackage("com.islonline.isllight.mobile.android");
            }
            else
            {
                intent = ctx.getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
            }
        }
        else if(setCode.equals("myself"))
        {
            intent = ctx.getPackageManager().getLaunchIntentForPackage("ru.quaralix.org.sdklauncher");
        }
        else if(setCode.equals("date"))
        {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }
        else if(setCode.equals("wifi"))
        {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        else if(setCode.equals("inputMethod"))
        {
            // Shows the input method picker directly and leaves intent null.
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        }
        else if(setCode.equals("display"))
        {
            intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        }
        else if(setCode.equals("security"))
        {
            // These device names get an explicit ChooseLockGeneric component; other devices use
            // the generic security settings action.
            if(deviceName.equals("tps570") || deviceName.equals("tps390") || deviceName.equals("limon") || deviceName.equals("irbis") || deviceName.equals("i80alpha"))
            {
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            }
            else
            {
                intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
        }
        else if(setCode.equals("eth"))
        {
            // Only tps570 opens the Ethernet screen directly; other devices get the main settings
            // screen.
            if (deviceName.equals("tps570"))
            {
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$EthernetSettingsActivity");
            }
            else
            {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        else if(setCode.equals("mobileData"))
        {
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        }
        else if(setCode.equals("gsm"))
        {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        else if(setCode.equals("bluetooth"))
        {
            intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        }
        else if(setCode.equals("hkb"))
        {
        }

        // Reached only by branches that did not return. A null intent starts nothing, whether it
        // comes from no match, a missing package or a branch that acts directly. NEW_TASK is
        // needed when ctx is not an Activity, and setFlags replaces any flags a launch intent
        // already carried.
        if(intent != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Does nothing when the package has no launch intent; a null directoryName opens it without a
     * start path.
     */
    public static void showSystemFileManager(String directoryName, Context ctx)
    {
        Intent fmIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.mediatek.filemanager");
        if(fmIntent != null)
        {
            if(directoryName != null)
            {
                fmIntent.putExtra("saved_path", directoryName);
            }
            fmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(fmIntent);
        }
    }

    /**
     * Writes "1" to the sysfs power-enable node, then waits five seconds before returning. If
     * opening or writing fails, the error is logged and the method returns without waiting.
     */
    public static void cs10FiscalPowerOn()
    {
        GhLogger.log(TAG, "cs10FiscalPowerOn detected");
        String buffer = "1";
        try
        {
            FileOutputStream fps = new FileOutputStream(new File("/sys/devices/platform/tax_dev/taxdev_pwren"));
            fps.write(buffer.getBytes());
            fps.close();
            Thread.sleep(5000);
            GhLogger.log(TAG, "cs10FiscalPowerOn after power on");
        }
        catch(Exception ex)
        {
            GhLogger.log(TAG, "cs10FiscalPowerOn exception: " + ex.toString());
            ex.printStackTrace();
        }
    }
}
