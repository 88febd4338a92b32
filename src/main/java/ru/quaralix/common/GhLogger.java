/*
 * Gives the app one logging entry point and hex formatting for byte arrays. log and baLog go
 * through addLogString, which does nothing unless logOn is set. log2 writes the same output but
 * ignores that flag.
 */
package ru.quaralix.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each call writes one line to logcat and appends it, with a time stamp, to
 * quaralix/logs/log_java_<tag>.txt on external storage. The file is opened and closed on every call,
 * and any write failure, such as a missing directory, is silently dropped.
 */
public class GhLogger
{
    /**
     * Nothing in this class changes this flag; it gates addLogString and byteArrayToString but not
     * log2.
     */
    private static boolean logOn = true;

    public static void addLogString(String tag, String txt)
    {
        if (logOn)
        {
            try
            {
                Log.v(tag, "GH_LOGGER: " + txt);
                // A new formatter is built on each call, and the stamp holds only the time of day.
                String currentDateandTime = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
                String root = Environment.getExternalStorageDirectory().toString();
                String fname = root + "/quaralix/logs/log_java_" + tag + ".txt";
                FileOutputStream fOut = new FileOutputStream(fname, true);
                BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(fOut));
                fw.write(currentDateandTime + ": " + txt);
                fw.newLine();
                fw.close();
                fOut.close();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns uppercase hex with two digits per byte; for example {0x0A, -1} gives "0AFF". null
     * gives null and an empty array gives "", and while logging is off every input gives "".
     */
    public static String byteArrayToString(byte[] value)
    {
        if (!logOn) return "";
        if (value == null)
        {
            return null;
        }
        String result = "";
        if (value.length == 0)
        {
            return result;
        }
        for (int i = 0; i < value.length; i++)
        {
            String temp_str = byteToString(value[i]);
            // Pads single-digit values so that every byte takes exactly two characters.
            if (temp_str.length() == 1)
            {
                temp_str = "0" + temp_str;
            }
            result += temp_str;
        }
        return result.toUpperCase();
    }

    public static void baLog(String tag, byte[] value)
    {
        log(tag, byteArrayToString(value));
    }

    public static void log(String tag, String txt)
    {
        addLogString(tag, txt);
    }

    /**
     * Maps a signed byte to 0..255 before formatting, so -1 becomes 255 and then "FF" instead of
     * the eight digits of a sign-extended int.
     */
    private static String byteToString(byte b)
    {
        int int_data = 0;
        if (b < 0)
        {
            int_data = b + 256;
        }
        else
        {
            int_data = b;
        }
        String result = Integer.toHexString(int_data);

        return result.toUpperCase();
    }

    /**
     * Writes the same output as addLogString, even when logOn is false.
     */
    public static void log2(String tag, String txt)
    {
        try
        {
            Log.v(tag, "GH_LOGGER: " + txt);
            String currentDateandTime = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
            String root = Environment.getExternalStorageDirectory().toString();
            String fname = root + "/quaralix/logs/log_java_" + tag + ".txt";
            FileOutputStream fOut = new FileOutputStream(fname, true);
            BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(fOut));
            fw.write(currentDateandTime + ": " + txt);
            fw.newLine();
            fw.close();
            fOut.close();
        }
        catch (Exception e)
        {
        }
    }
}
