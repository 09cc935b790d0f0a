/*
 * Static helpers shared across screens: message and confirmation dialogs, a connectivity check,
 * and string settings in one private preferences file that logOut also clears. It also covers file
 * deletion, bitmap loading from a content Uri, and parsing of the "anyType{...}" list text that
 * GetDataFromNetwork produces.
 */
package com.veltatix.facilitytracking.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.veltatix.facilitytracking.LoginScreen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Helper {

	private static final String PREFS = "FacilityTracking";
	private static final String TAG = "FacilityTracking";

	public static void showErrorAlertDialog(Context context, String title, String message) {
		// The default OK action just closes the dialog.
		showErrorAlertDialog(context, title, message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static void showErrorAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// Not cancelable, so back presses and outside taps do nothing and only a button closes it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("OK", listener).show();
	}

	public static void showConfirmationDialog(Context context, String title, String message,
			String positive, String negative, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static String getStringValuefromPrefs(Context context, String key) {
		// A key that was never saved, or was removed by logOut, reads as null.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveStringValueInPrefs(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following read already sees the new value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** Forgets the saved login and shows the login screen on its own. */
	public static void logOut(Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// Only these two keys are removed; other saved values stay.
		editor.remove("EmployeeId").remove("DDONO").apply();
		Intent intent = new Intent(activity, LoginScreen.class);
		// Clearing the task removes every activity below, so back from the login screen leaves the
		// app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static boolean deleteFiles(Context context, String path) {
		// A non-empty directory or a missing file gives false.
		return new File(path).delete();
	}

	public static boolean deleteinternalFiles(Context context, String name) {
		return context.deleteFile(name);
	}

	public static Bitmap getBitmap(Uri uri, Context context) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}

	/** Takes the items out of a list reply such as "anyType{string=a; string=b; }". */
	public static List<String> parseData(String response) {
		List<String> items = new ArrayList<String>();
		int start = response.indexOf('{');
		int end = response.lastIndexOf('}');
		// A reply with no braces, such as a single value, gives an empty list.
		if (start < 0 || end <= start) {
			return items;
		}
		for (String item : response.substring(start + 1, end).split(";")) {
			// The first '=' splits off the name, so base64 padding stays in the value: "
			// string=QQ==" gives "QQ==". The trailing " " piece after the last ';' has no '=' and
			// is skipped.
			int equals = item.indexOf('=');
			if (equals >= 0) {
				items.add(item.substring(equals + 1).trim());
			}
		}
		return items;
	}

	public static void printStackTrace(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
