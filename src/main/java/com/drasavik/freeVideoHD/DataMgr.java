/*
 * Static helpers over the app's default SharedPreferences that persist the startup page, the last
 * URL, a password and a session check. Every write uses commit(), so the value is saved before the
 * method returns. A stored password counts only when the "enablepassword" flag is also set, and
 * checklogin adds a "SESSION" timestamp test on top of that.
 */
package com.drasavik.freeVideoHD;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

public class DataMgr {
	Context ctx;

 
	// store browser's last url/query in preference to restore it in next
	// launch.
	private static String key_lasturl = "LASTURL";

	 

	/**
	 * Uses the "startuppage" value only when "customstartup" is true, and falls back to the last
	 * URL if that page was never stored.
	 */
	public static String getStartup(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean("customstartup", false) ? prefs.getString(
				"startuppage", getLastUrl(ctx)) : getLastUrl(ctx);
	}

	public static String getLastUrl(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getString(key_lasturl, "");
	}

	/**
	 * The literal string "null" marks "no password"; it is both the read default and what
	 * clearPass writes.
	 */
	public static String getPass(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getString("password", "null");
	}

	public static boolean isForcemobile(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean("forcemobile", false);

	}

	public static void updateLastUrl(FragmentActivity ctx, String url) {

		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(ctx.getApplicationContext()).edit();
		settings.putString(key_lasturl, url);
		settings.commit();

	}

	public static long getTimeStamp() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static void EnablePass(Context ctx, boolean b) {
		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		settings.putBoolean("enablepassword", b);
		settings.commit();

	}

	public static boolean clearPass(Context ctx) {
		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		settings.putString("password", "null");
		settings.commit();
		return true;
	}

	public static boolean checklogin(Context ctx) {

		if (hasPassword(ctx)) {
			long currts = getTimeStamp();

			 
			 

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			long sessiontime = prefs.getLong("SESSION", -1);

			// Passes only if a session time was stored and at most 1000 ms have elapsed, e.g.
			// session 5000 and now 5800 gives true, now 6200 gives false.
			return !(currts - sessiontime > 1000 || sessiontime == -1);

		} else {
			// With no active password, access is always granted.
			return true;
		}

	}

	public static boolean hasPassword(Context ctx) {
		return !getPass(ctx).equalsIgnoreCase("null") && isPass(ctx);
	}

	public static Boolean isPass(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean("enablepassword", false);
	}

	public static String isStorage(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Defaults to "EXTERNAL" when no storage type was saved.
		return String.valueOf(prefs.getString("CURRENTSTORAGETYPE", "EXTERNAL"));
	}

	public static boolean setPass(Context ctx, String pass) {
		boolean ret = false;
		if (pass != null) {
			// Only a 4-character password is stored; null or any other length leaves the old value
			// and returns false.
			if (pass.length() == 4) {

				SharedPreferences.Editor settings = PreferenceManager
						.getDefaultSharedPreferences(ctx).edit();
				settings.putString("password", pass);
				settings.commit();
				ret = true;
			}
		}
		return ret;
	}

 

}
