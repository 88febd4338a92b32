/*
 * Drives a printer through the PosApiHelper singleton and builds 1-bit barcode images. initPrinter
 * obtains and opens the helper once and keeps it in the shared static posApiHelper. doPrint, and
 * printBitMap which wraps it, sends bitmaps. finishPrintSession adds trailing blank lines and
 * calls PrintStart, and stopPrinter closes the helper and clears the field so the next initPrinter
 * starts over. Each printer call stores its return code in lastStatus, which the logs report.
 * createQrCode works on its own, packing a ZXing matrix into a sized byte array.
 */
package ru.quaralix.cashboxtouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import ru.quaralix.common.GhLogger;

import vpos.apipackage.PosApiHelper;

public class Cs10PrinterHelper
{
    private static final String TAG = "csPrn";

    /**
     * Null until initPrinter gets the instance and reset to null by stopPrinter; doPrint and
     * finishPrintSession dereference it, so initPrinter must run first.
     */
    static PosApiHelper posApiHelper = null;
    /**
     * Holds the return code of the latest printer call, or -100 before any call.
     */
    static int lastStatus = -100;
    private static String printVersion = "";
    private static int printGray = 7;
    private static boolean nopaper  = false;
    private static boolean overheat = false;
    private static boolean another = false;
    private static Context ctx_ = null;
    private static int counter = 0;
    private static void saveBitmap(Bitmap bmp, int count)
    {
    }

    /**
     * Returns an 8-byte big-endian width/height header followed by height rows of ceil(width/8)
     * bytes, one bit per module, most significant bit first. format indexes
     * BarcodeFormat.values(), and that lookup sits outside the try, so an out-of-range index
     * throws to the caller instead of returning the fallback.
     */
    public static byte[] createQrCode(String code, int width, int height, int format)
    {
        BarcodeFormat type = BarcodeFormat.values()[format];

        byte[] bytes;
        try
        {
            HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // Asks for a one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix bitMatrix =
                    new MultiFormatWriter().encode(
                            code, type, width, height, hints);
            // The encoder may return a matrix of a different size than requested, so the header
            // and the row size use the actual dimensions.
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();
            Log.v("GH_TOZED_TAGET_SIZE", String.format("%dx%d", width, height));
            // Rows are padded to whole bytes: width 100 gives 100/8 = 12, plus 1 for the remainder
            // of 4, so 13 bytes per row.
            int rowBytes = (width % 8 == 0 ? width / 8 : width / 8 + 1);
            bytes = new byte[rowBytes * height];
            Arrays.fill(bytes, (byte)0x00);
            for(int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    if (bitMatrix.get(x,y))
                    {
                        // Sets pixel x in byte x/8 of row y; for x = 10 that is byte 1 with mask
                        // 128 >> 2 = 0x20.
                        bytes[y * rowBytes + x / 8] |= (128 >> (x % 8));
                    }
                }
            }
            // 8-byte header: width and height as big-endian ints, followed by the 1-bit rows
            byte[] newBytes = new byte[bytes.length + 8];
            // ByteBuffer is big-endian by default, so a width of 100 becomes 00 00 00 64.
            byte[] wbytes = ByteBuffer.allocate(4).putInt(width).array();
            byte[] hbytes = ByteBuffer.allocate(4).putInt(height).array();
            newBytes[0] = wbytes[0];
            newBytes[1] = wbytes[1];
            newBytes[2] = wbytes[2];
            newBytes[3] = wbytes[3];
            newBytes[4] = hbytes[0];
            newBytes[5] = hbytes[1];
            newBytes[6] = hbytes[2];
            newBytes[7] = hbytes[3];
            System.arraycopy(bytes, 0, newBytes, 8, bytes.length);
            bytes = newBytes;
        }
        catch(Exception ex)
        {
            // On any encoding failure the result is a header with zero width and zero height and
            // no rows.
            bytes = new byte[8];
            Arrays.fill(bytes, (byte)0x00);
            Log.v("GH_TOZED", "I_CANT" + ex.toString());
        }
        return bytes;
    }

    private static void checkPrinter(boolean doStop)
    {
    }

    /**
     * Does work only while no helper is held, so repeated calls have no effect until stopPrinter
     * clears it. The steps run in order: PrintInit, gray level 3, then PrintOpen. Once getInstance
     * returns, posApiHelper stays set even if a later step throws, and later calls then skip the
     * whole block.
     */
    public static void initPrinter(Context ctx)
    {
        GhLogger.addLogString(TAG, "ITNI_REQUESTED-------------------------------------------");
        ctx_ = ctx;
        try
        {
            if (posApiHelper == null)
            {
                GhLogger.addLogString(TAG, "ITNI_1");
                posApiHelper = PosApiHelper.getInstance();
                GhLogger.addLogString(TAG, "ITNI_2");
                lastStatus = posApiHelper.PrintInit();
                GhLogger.addLogString(TAG, "ITNI_4");
                posApiHelper.PrintSetGray(3);
                GhLogger.addLogString(TAG, "ITNI_5");
                lastStatus = posApiHelper.PrintOpen();
                GhLogger.addLogString(TAG, "ITNI_3");
            }
        }
        catch(Exception ex)
        {
            GhLogger.addLogString(TAG, "init exception: " + ex.toString() + String.format(" %d", lastStatus));
        }
    }

    public static String getPrinterVersion(String dummy)
    {
        GhLogger.addLogString(TAG, "PRINTER_VERSION_REQUESTED");

        return printVersion;
    }

    /**
     * Returns 0x10 when no helper is held; otherwise returns the raw PrintCheckStatus code, which
     * is also stored in lastStatus.
     */
    public static int getPrinterStatus()
    {
        GhLogger.addLogString(TAG, "PRINTER_STATUS_REQUESTED");
        int status = 0;
        if(posApiHelper == null)
        {
            status = 0x10;
        }
        else
        {
            GhLogger.log(TAG, "before_get_status");
            lastStatus = posApiHelper.PrintCheckStatus();
            GhLogger.log(TAG, "after_get_status");
            status = lastStatus;
        }
        return status;
    }

    /**
     * Clearing posApiHelper after PrintClose lets the next initPrinter set up from scratch; if
     * PrintClose throws, the field stays set.
     */
    public static void stopPrinter()
    {
        GhLogger.addLogString(TAG, "STOP_PRINTER_REQUESTED");
        try
        {
            if(posApiHelper != null)
            {
                lastStatus = posApiHelper.PrintClose();
                posApiHelper = null;
            }
        }
        catch(Exception ex)
        {
            GhLogger.addLogString(TAG, "stop exception: " + ex.toString() + String.format(" %d", lastStatus));
        }
    }

    public static void printBitMap(Context ctx, byte[] bitmap, int walkSize)
    {
        doPrint(bitmap, walkSize);
    }

    /**
     * Appends blank lines and calls PrintStart after the bitmaps sent by doPrint, then returns its
     * status; it needs an initialized helper.
     */
    public static int finishPrintSession()
    {
        posApiHelper.PrintStr("\n \n \n \n");
        lastStatus = posApiHelper.PrintStart();

        return lastStatus;
    }

    /**
     * data must be an encoded image that BitmapFactory can decode. Any positive lineWalk adds the
     * same three blank lines, and zero or a negative value adds none. If PrintBmp itself throws,
     * the log shows the previous lastStatus.
     */
    public static void doPrint(byte[] data, int lineWalk)
    {
        GhLogger.addLogString(TAG, "DO_PRINT_REQUESTED: " + String.format("%d", lineWalk));
        try
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            lastStatus = posApiHelper.PrintBmp(bitmap);
            GhLogger.log(TAG, String.format("PrintBmp result: %d", lastStatus));

            if(lineWalk > 0)
            {
                posApiHelper.PrintStr("\n \n \n");
            }
        }
        catch(Exception ex)
        {
            GhLogger.log(TAG, String.format("print bitmap exception %d", lastStatus) + ex.toString());
        }
    }
}
