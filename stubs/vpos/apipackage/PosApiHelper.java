/*
 * Stand-in for the CS10 device's printer SDK (vpos.apipackage.PosApiHelper), which no registry
 * serves. It is not the device's code: it holds what a printer holds, whether it is open and what
 * was given since the last PrintStart, and PrintStart passes that on as printed, to the list
 * "printed" and to a log line. It answers 0 for success and for a ready printer.
 */
package vpos.apipackage;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PosApiHelper
{
    private static final String TAG = "PosApiHelper";
    private static PosApiHelper instance = null;

    private boolean open = false;
    private int gray = 0;
    private final List<Object> pending = new ArrayList<Object>();
    /** Everything passed on by PrintStart: Strings for text, Bitmaps for images. */
    public final List<Object> printed = new ArrayList<Object>();

    public static synchronized PosApiHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PosApiHelper();
        }
        return instance;
    }

    public int PrintInit()
    {
        pending.clear();
        return 0;
    }

    public int PrintSetGray(int level)
    {
        gray = level;
        return 0;
    }

    public int PrintOpen()
    {
        open = true;
        return 0;
    }

    public int PrintCheckStatus()
    {
        return open ? 0 : -1;
    }

    public int PrintClose()
    {
        open = false;
        pending.clear();
        return 0;
    }

    public int PrintStr(String text)
    {
        if (!open) return -1;
        pending.add(text);
        return 0;
    }

    public int PrintBmp(Bitmap bitmap)
    {
        if (!open || bitmap == null) return -1;
        pending.add(bitmap);
        return 0;
    }

    public int PrintStart()
    {
        if (!open) return -1;
        for (Object item : pending)
        {
            Log.i(TAG, "printed (gray " + gray + "): " + (item instanceof Bitmap
                    ? "image " + ((Bitmap) item).getWidth() + "x" + ((Bitmap) item).getHeight()
                    : "text " + item.toString().replace("\n", "\\n")));
        }
        printed.addAll(pending);
        pending.clear();
        return 0;
    }
}
