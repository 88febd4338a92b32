package ru.quaralix.wso;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.quaralix.common.GhLogger;

/**
 * System calls for the package-guard receivers. The app runs as a privileged system app, so it
 * may remove packages without asking the user (android.permission.DELETE_PACKAGES).
 */
public class CommonUtils {
	private static final String TAG = "cmnUtils";

	public static void callSystemApp(Context context, String command, String param, String packageName) {
		GhLogger.log(TAG, "callSystemApp: " + command + " " + param + " " + packageName);
		if ("SILENT_UNINSTALL_APPLICATION".equals(command)) {
			try {
				Intent status = new Intent(command).setPackage(context.getPackageName());
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, status, PendingIntent.FLAG_IMMUTABLE);
				context.getPackageManager().getPackageInstaller().uninstall(packageName, sender.getIntentSender());
			} catch (Exception ex) {
				GhLogger.log(TAG, "uninstall exception: " + ex.toString());
			}
		}
	}
}
