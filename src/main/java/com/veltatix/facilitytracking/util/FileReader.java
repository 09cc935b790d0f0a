/*
 * Reads an internal-storage file into memory on a background thread and delivers its text to the
 * callback on the main thread.
 */
package com.veltatix.facilitytracking.util;

import android.content.Context;
import android.os.AsyncTask;

import com.veltatix.facilitytracking.network.GetDataCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a file of the app's internal storage in the background; a missing file reads as "". */
public class FileReader extends AsyncTask<Void, Void, String> {

	private Context context;
	private String name;
	private GetDataCallBack callBack;

	public FileReader(Context context, String name, GetDataCallBack callBack) {
		this.context = context;
		this.name = name;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			// A missing file throws FileNotFoundException here, which is caught so the result is
			// the empty buffer; a read error midway keeps what was read so far.
			InputStream in = context.openFileInput(name);
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				text.write(buffer, 0, read);
			}
			in.close();
		} catch (Exception e) {
			Helper.printStackTrace(e);
		}
		// Decodes with the platform default charset, UTF-8 on Android, which matches the UTF-8
		// bytes FileWriter writes.
		return new String(text.toByteArray());
	}

	@Override
	protected void onPostExecute(String result) {
		callBack.processResponse(result);
	}
}
