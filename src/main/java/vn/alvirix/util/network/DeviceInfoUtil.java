/*
 * Reads device identity: the Android ID from secure settings and the name of the first account of
 * type "com.google". The account name is read only when hasPermission finds GET_ACCOUNTS granted.
 */
package vn.alvirix.util.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceInfoUtil {

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean hasPermission(String permission, Context ctx) {
		// Passes when either the calling process or this app holds the permission.
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The first Google account's name, or null without one or without the permission. */
	public static String getGoogleAccount(Context ctx) {
		if (!hasPermission("android.permission.GET_ACCOUNTS", ctx))
			return null;
		Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
