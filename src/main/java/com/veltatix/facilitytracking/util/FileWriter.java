/*
 * Encodes the text as UTF-8 and writes it to an internal-storage file on a background thread, with
 * no result reported back.
 */
package com.veltatix.facilitytracking.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;

/** Writes text to a file in the app's internal storage in the background. */
public class FileWriter extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String name, text;
	private boolean append;

	public FileWriter(Context context, String name, String text, boolean append) {
		this.context = context;
		this.name = name;
		this.text = text;
		this.append = append;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// MODE_APPEND adds to an existing file; MODE_PRIVATE replaces its contents.
			OutputStream out = context.openFileOutput(name,
					append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// A write failure is only logged, and callers get no signal of it.
			Helper.printStackTrace(e);
		}
		return null;
	}
}
