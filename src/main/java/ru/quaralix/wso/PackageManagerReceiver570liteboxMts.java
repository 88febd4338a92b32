/*
 * Enforces a single package allow list on newly installed apps. onReceive reads the package name
 * from each PACKAGE_ADDED broadcast. Unless the device model is neva-01-f-dev, it sends any name
 * missing from the list to CommonUtils.callSystemApp with the SILENT_UNINSTALL_APPLICATION
 * command. Logging goes through GhLogger.log2 instead of log.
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

public class PackageManagerReceiver570liteboxMts extends BroadcastReceiver {
	private static final String TAG = "pmrLMTS";
	/**
	 * The only list here, used for every model. It admits the two quicksupport packages,
	 * liteboxdevelop and alphalauncher. It does not include the islonline client or
	 * timezone390fixer entries.
	 */
	private static final List<String> allowedIds = Arrays.asList(
			"org.fdroid.fdroid", // F-droid
			"org.ru.quaralix",
			"com.teamviewer.quicksupport.market", // EE
			"com.teamviewer.quicksupport.addon.aosp", // EEaddon
			"ru.android.litebox_instruction", // like
			"ru.android.litebox", // ltb
			"ru.android.liteboxdevelop", // ltbdev
			"ru.android.mtskassa_instruction", // mtz
			"ru.android.mtskassa", // mk
			"ru.quaralix.cachboxrmk390", // rmk390
			"ru.quaralix.cachboxrmkneva", // rmkneva
			"ru.quaralix.cachboxtoucha90paymob", // a90pay
			"ru.quaralix.cachboxtouchmhr02f", // mhr02
			"ru.quaralix.cachboxtouchmhr03f", // mhr03
			"ru.quaralix.cachboxtouchneva", // neva
			"ru.quaralix.cachboxtouchneva570", // neva570
			"ru.quaralix.cachboxtouchpardus570", // pardus570
			"ru.quaralix.cashboxtouch390", // cb390
			"ru.quaralix.cashboxtouch570", // cb570
			"ru.quaralix.cashboxtouchmanul390", // cbmanu
			"ru.quaralix.cashboxtouchtalpha", // talpha
			"ru.quaralix.cashboxtouchtzpro", // tzpro
			"ru.quaralix.cashboxtouchxac", // xac
			"ru.quaralix.handy.phone6", // hnd6
			"ru.quaralix.handy.tzpro", // hndtzpro
			"org.ru.ahandytelpo", // ahandy
			"ru.quaralix.i80printservice", // i80pp
			"ru.quaralix.org.alphalauncher", // alp2trmnl
			"ru.quaralix.org.sdklauncher" // alpha
	);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			GhLogger.log2(TAG, "Action detected: " + action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri uriData = intent.getData();
				if (uriData != null) {
					// Drops the 8-character package: prefix of the data URI, leaving the bare
					// package name.
					String id = uriData.toString().substring(8);
					GhLogger.log2(TAG, "uri: " + uriData + " id:" + id);

					String DEV_MODEL = Build.MODEL.toLowerCase();
					GhLogger.log2(TAG, "DEV_MODEL: " + DEV_MODEL);

					// Only the exact lower-cased model neva-01-f-dev bypasses removal. Every other
					// model is checked, including names that differ only by a suffix.
					boolean isDev = DEV_MODEL.equals("neva-01-f-dev");
					if (isDev) {
						GhLogger.log2(TAG, "detected developer firmware");
					}
					// Exact, case-sensitive match against the fixed list; a miss on a
					// non-developer model leads to removal.
					if (!allowedIds.contains(id) && !isDev)
					{
						GhLogger.log2(TAG, "detected and removed not allowed app("
								+ allowedIds.size() + "): " + id);
						CommonUtils.callSystemApp(context, "SILENT_UNINSTALL_APPLICATION",
								"", id);
					} else {
						GhLogger.log2(TAG, "detected allowed app intstall: " + id);
					}
				}
			}
		}
	}
}
