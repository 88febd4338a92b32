/*
 * Checks that the logger appends time-stamped lines to quaralix/logs/log_java_<tag>.txt only once
 * that folder exists, and how byte arrays are written as hex.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.quaralix.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GhLoggerTest
{
    /**
     * A missing file yields an empty list, so a count of 0 means nothing was written; the
     * SettingsHelper tests reuse this to read the "stshlp" log.
     */
    static List<String> logLines(String tag) throws Exception
    {
        File file = new File(Environment.getExternalStorageDirectory(), "quaralix/logs/log_java_" + tag + ".txt");
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    @Test
    public void linesAreAppendedOnceTheAppHasMadeTheLogFolder() throws Exception
    {
        // MainActivity has not run yet in this test, so the folder is absent and the test expects
        // this line to be lost.
        GhLogger.log("tst", "dropped");
        assertEquals(0, logLines("tst").size());

        Robolectric.buildActivity(MainActivity.class).setup();
        GhLogger.addLogString("tst", "one");
        GhLogger.log("tst", "two");
        GhLogger.log2("tst", "three");
        // Bytes 0x0A and -1 are logged as "0AFF": two upper-case hex digits per byte, with -1 read
        // as unsigned FF.
        GhLogger.baLog("tst", new byte[] {0x0A, -1});
        List<String> lines = logLines("tst");
        String[] texts = {"one", "two", "three", "0AFF"};
        assertEquals(texts.length, lines.size());
        for (int i = 0; i < texts.length; i++)
        {
            // Each line is a time with milliseconds, a colon and a space, then the message, in
            // call order.
            assertTrue(lines.get(i), lines.get(i).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: " + texts[i]));
        }
    }

    @Test
    public void byteArrayToStringGivesTwoUpperCaseHexDigitsAByte()
    {
        assertEquals("0AFF7F", GhLogger.byteArrayToString(new byte[] {0x0A, -1, 0x7F}));
        assertEquals("", GhLogger.byteArrayToString(new byte[0]));
        assertNull(GhLogger.byteArrayToString(null));
    }
}
