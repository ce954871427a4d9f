/*
 * Static wrappers that build an explicit Intent to a class, attach optional extras and start it,
 * either plainly or for a result. It also has helpers that set an activity's result and open this
 * app's page in system settings.
 */
package com.example.mrluo.spa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class IntentUtil {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets these overloads start an activity from a non-Activity Context,
	 * such as the application.
	 */
	public static void startA(Context context, Class toc) {
		Intent intent = new Intent(context, toc);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startA(Context context, Class toc, String key, String values) {
		Intent intent = new Intent(context, toc);
		intent.putExtra(key, values);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startA(Context context, Class toc, Bundle bundle) {
		Intent intent = new Intent(context, toc);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The Integer request code is unboxed for startActivityForResult, so null throws
	 * NullPointerException. These overloads add no NEW_TASK flag; with it, the caller would
	 * receive a cancelled result at once.
	 */
	public static void startAForResult(Activity activity, Class toc, Bundle bundle, Integer code) {
		Intent intent = new Intent(activity, toc);

		intent.putExtras(bundle);
		activity.startActivityForResult(intent, code);
	}


	public static void startAForResult(Activity activity, Class toc, Integer code) {
		Intent intent = new Intent(activity, toc);
		activity.startActivityForResult(intent, code);
	}

	public static void startAForResult(Activity activity, Class toc, String key, String values, Integer code) {
		Intent intent = new Intent(activity, toc);
		intent.putExtra(key, values);
		activity.startActivityForResult(intent, code);
	}

	/**
	 * The result code goes to setResult, and the intent carries one string extra back to the
	 * caller's onActivityResult.
	 */
	public static void setResult(Activity activity, String key, String values, Integer code) {
		Intent intent = new Intent();
		intent.putExtra(key, values);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.setResult(code, intent);
	}

	public static void setResult(Activity activity, Bundle bundle, Integer code) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.setResult(code, intent);
	}

	public static void tosetting(Activity context) {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 9 on, the app-details settings action is addressed by a package URI. Older
		// releases instead open the settings app's InstalledAppDetails screen, passing the package
		// name as an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		// If no activity can handle the intent, the exception is swallowed and nothing opens.
		try {
			context.startActivity(localIntent);
		} catch (Exception E) {
		}
	}
}
