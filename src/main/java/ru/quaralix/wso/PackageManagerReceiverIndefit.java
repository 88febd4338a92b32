/*
 * Removes newly installed apps whose package name is not in a short fixed list, and applies that
 * list on every device model. onReceive strips the package: prefix from the PACKAGE_ADDED data
 * URI. On a miss, it calls CommonUtils.callSystemApp with SILENT_UNINSTALL_APPLICATION and the
 * name.
 */
package ru.quaralix.wso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import ru.quaralix.common.GhLogger;

public class PackageManagerReceiverIndefit extends BroadcastReceiver {
	private static final String TAG = "pmrIndefit";
	/**
	 * The only list here, much shorter than the other receivers' lists. It adds cashboxtouchcs10,
	 * which they lack.
	 */
	private static final List<String> allowedIdsAll = Arrays.asList(
			"org.fdroid.fdroid", // F-droid
			"org.ru.quaralix",
			"org.ru.ahandytelpo", // ahandy
			"ru.quaralix.cashboxtouchcs10", // cbtcs10
			"ru.quaralix.cachboxrmk390", // rmk390
			"ru.quaralix.handy.phone6", // hnd6
			"ru.quaralix.handy.tzpro", // hndtzpro
			"ru.quaralix.org.sdklauncher", // alp
			"ru.quaralix.org.sdklauncher390", // sdk390
			"com.islonline.isllight.mobile.android" // islonline client
	);
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			GhLogger.log(TAG, "Action detected: " + action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri uriData = intent.getData();
				if (uriData != null) {
					// Drops the 8-character package: prefix, leaving the bare package name.
					String id = uriData.toString().substring(8);
					GhLogger.log(TAG, "uri: " + uriData + " id:" + id);

					// The model is only logged; it selects neither a list nor developer mode.
					String DEV_MODEL = Build.MODEL.toLowerCase();
					GhLogger.log(TAG, "DEV_MODEL: " + DEV_MODEL);

					// Always false, so the isDev test below never prevents removal.
					boolean isDev = false;
					List<String> allowedIds = allowedIdsAll;
					// Exact, case-sensitive lookup; any id outside the list is sent for removal.
					if (!allowedIds.contains(id) && !isDev)
					{
						GhLogger.log(TAG,
								"detected and removed not allowed app(" + allowedIds.size() + "): " + id);
						CommonUtils.callSystemApp(context, "SILENT_UNINSTALL_APPLICATION", "", id);
                    } else {
                        GhLogger.log(TAG, "detected allowed app intstall: " + id);
                    }
                }
            }
        }
    }
}
