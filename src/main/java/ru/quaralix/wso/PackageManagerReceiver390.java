/*
 * Watches package installs and removes any app whose package name is not on a fixed allow list.
 * onReceive takes the package name from the PACKAGE_ADDED data URI and picks one of three static
 * lists by the lower-cased device model. It then either logs the app as allowed or hands its name
 * to CommonUtils.callSystemApp with the SILENT_UNINSTALL_APPLICATION command. One developer model
 * skips the check, so nothing is removed there. The lists are fixed when the class loads and are
 * shared by every call.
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

public class PackageManagerReceiver390 extends BroadcastReceiver {
	private static final String TAG = "pmr390";
	/**
	 * Default list, used for any model that is not one of the two named in onReceive. It is the
	 * widest list, and holds the LifePay, cashdesk and both myposoid entries that the other lists
	 * leave out. Matching is exact and case-sensitive through List.contains.
	 */
	private static final List<String> allowedIdsAll = Arrays.asList(
			"com.lifepay.ui", // LifePay
			"org.fdroid.fdroid", // F-droid
			"org.ru.quaralix",
			"org.ru.ahandytelpo", // ahandy
			"ru.android.litebox_instruction", // like
			"ru.android.litebox", // ltb
			"ru.android.mtskassa_instruction", // mtz
			"ru.android.mtskassa", // mk
			"com.bifit.cashdesk.mobile", // bco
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
			"ru.quaralix.i80printservice", // i80pp
			"ru.quaralix.org.sdklauncher", // alpha
			"ru.quaralix.org.sdklauncher390", // sdk390
			"ru.intheflowoflife.myposoid", // poid
			"ru.mypos.myposoid_android", // poi2
			"quaralix.ru.timezone390fixer", // tzfix
			"com.islonline.isllight.mobile.android" // islonline client
	);

	/**
	 * Chosen only when the model is mhr-01-f-3-ltb. It is the default list without LifePay, the
	 * cashdesk app and the two myposoid apps.
	 */
	private static final List<String> allowedIdsLtb = Arrays.asList(
			"org.fdroid.fdroid", // F-droid
			"org.ru.quaralix",
			"org.ru.ahandytelpo", // ahandy
			"ru.android.litebox_instruction", // like
			"ru.android.litebox", // ltb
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
			"ru.quaralix.i80printservice", // i80pp
			"ru.quaralix.org.sdklauncher", // alpha
			"ru.quaralix.org.sdklauncher390", // sdk390
			"quaralix.ru.timezone390fixer", // tzfix
			"com.islonline.isllight.mobile.android" // islonline client
	);

	/**
	 * Chosen only when the model is mhr-01-f-3-lfp. It keeps LifePay but drops the litebox and
	 * mtskassa apps, along with the entries the LTB list drops.
	 */
	private static final List<String> allowedIdsLfp = Arrays.asList(
			"com.lifepay.ui", // LifePay
			"org.fdroid.fdroid", // F-droid
			"org.ru.quaralix",
			"org.ru.ahandytelpo", // ahandy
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
			"ru.quaralix.i80printservice", // i80pp
			"ru.quaralix.org.sdklauncher", // alpha
			"ru.quaralix.org.sdklauncher390", // sdk390
			"quaralix.ru.timezone390fixer", // tzfix
			"com.islonline.isllight.mobile.android" // islonline client
	);
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			GhLogger.log(TAG, "Action detected: " + action);
			// Other actions are only logged. Updates of an installed package also arrive as
			// PACKAGE_ADDED, and because EXTRA_REPLACING is not read, they are checked the same
			// way.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri uriData = intent.getData();
				if (uriData != null) {
					// The data is a package: URI, so cutting the first 8 characters leaves the
					// bare name; for example, package:org.fdroid.fdroid gives org.fdroid.fdroid. A
					// string shorter than 8 characters would throw here.
					String id = uriData.toString().substring(8);
					GhLogger.log(TAG, "uri: " + uriData + " id:" + id);

					// Lower-casing lets the exact model comparisons below match whatever case the
					// firmware reports.
					String DEV_MODEL = Build.MODEL.toLowerCase();
					GhLogger.log(TAG, "DEV_MODEL: " + DEV_MODEL);

					// On this developer model every install is kept, whatever list is active.
					boolean isDev = DEV_MODEL.equals("mhr-01-f-3-dev");
					if (isDev) {
						GhLogger.log(TAG, "detected developer firmware");
					}
					// Falls back to the default list when neither named model matches.
					List<String> allowedIds = allowedIdsAll;
					if (DEV_MODEL.equals("mhr-01-f-3-ltb")) {
						allowedIds = allowedIdsLtb;
						GhLogger.log(TAG, "activate LTB allowed list");
					} else if (DEV_MODEL.equals("mhr-01-f-3-lfp")) {
						allowedIds = allowedIdsLfp;
						GhLogger.log(TAG, "activate LFP allowed list");
					}
					// An id missing from the chosen list is sent for removal unless the model is
					// the developer one. The size in the log shows which list was active.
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
