/*
 * Exercises the printer helper through the PosApiHelper singleton: opening, status and closing;
 * image printing that reaches the "printed" list only when the session is finished; and the byte
 * layout of a QR code image.
 */
package ru.quaralix.cashboxtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpos.apipackage.PosApiHelper;

@RunWith(RobolectricTestRunner.class)
public class Cs10PrinterHelperTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Closing after each test leaves the shared singleton closed, which the first assertion of
     * openStatusCloseAndReopen relies on.
     */
    @After
    public void closePrinter()
    {
        Cs10PrinterHelper.stopPrinter();
    }

    @Test
    public void openStatusCloseAndReopen()
    {
        // The test expects 0x10 while the printer is closed and 0 once it is open, and the same
        // again after a close and a reopen.
        assertEquals(0x10, Cs10PrinterHelper.getPrinterStatus());
        Cs10PrinterHelper.initPrinter(ctx);
        assertEquals(0, Cs10PrinterHelper.getPrinterStatus());
        Cs10PrinterHelper.stopPrinter();
        assertEquals(0x10, Cs10PrinterHelper.getPrinterStatus());
        Cs10PrinterHelper.initPrinter(ctx);
        assertEquals(0, Cs10PrinterHelper.getPrinterStatus());
        assertEquals("", Cs10PrinterHelper.getPrinterVersion(""));
    }

    @Test
    public void printBitMapWithAndWithoutFeedThenFinish() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Cs10PrinterHelper.initPrinter(ctx);
        List<Object> printed = PosApiHelper.getInstance().printed;
        // The "printed" list belongs to the singleton and keeps entries from earlier tests, so
        // only entries after this index are counted.
        int before = printed.size();

        Cs10PrinterHelper.printBitMap(ctx, png.toByteArray(), 0);
        Cs10PrinterHelper.printBitMap(ctx, png.toByteArray(), 2);
        // Nothing reaches "printed" until the session is finished; after that the test expects
        // both images first, then two text items of three and four line breaks.
        assertEquals(before, printed.size());
        assertEquals(0, Cs10PrinterHelper.finishPrintSession());

        List<Object> job = printed.subList(before, printed.size());
        assertEquals(4, job.size());
        for (int i = 0; i < 2; i++)
        {
            assertEquals(5, ((Bitmap) job.get(i)).getWidth());
            assertEquals(3, ((Bitmap) job.get(i)).getHeight());
        }
        assertEquals("\n \n \n", job.get(2));
        assertEquals("\n \n \n \n", job.get(3));
    }

    @Test
    public void qrCodeHeaderRowsAndErrors()
    {
        // Size 0 asks for the smallest matrix: 21 modules of version 1 plus a 1-module margin.
        byte[] qr = Cs10PrinterHelper.createQrCode("CS10", 0, 0, 11);
        // The result is an 8-byte header of big-endian width and height, then one row per line of
        // modules; 23 columns fit in 3 bytes, with column 0 in the top bit of the row's first
        // byte, so row 1 starts at byte 8 + 3.
        ByteBuffer header = ByteBuffer.wrap(qr, 0, 8);
        int width = header.getInt();
        int height = header.getInt();
        assertEquals(23, width);
        assertEquals(23, height);
        assertEquals(8 + 3 * height, qr.length);
        assertEquals(0, qr[8] & 0x80);          // margin module (0,0)
        assertTrue((qr[8 + 3] & 0x40) != 0);    // finder corner module (1,1)
        assertTrue((qr[8 + 3] & 0x80) == 0);    // margin module (0,1)

        // Empty text gives only the header, with width and height 0, and an error-correction value
        // of 99 is expected to throw.
        assertArrayEquals(new byte[8], Cs10PrinterHelper.createQrCode("", 100, 100, 11));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Cs10PrinterHelper.createQrCode("CS10", 100, 100, 99));
    }
}
