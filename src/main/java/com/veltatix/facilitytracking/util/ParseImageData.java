/*
 * Splits a list reply into its items on a background thread and hands the List<String> to the
 * callback on the main thread.
 */
package com.veltatix.facilitytracking.util;

import android.content.Context;
import android.os.AsyncTask;

import com.veltatix.facilitytracking.network.GetDataCallBack;

import java.util.List;

/** Takes the base64 images out of a ViewHistory reply in the background. */
public class ParseImageData extends AsyncTask<String, Void, List<String>> {

	private GetDataCallBack callBack;

	public ParseImageData(Context context, GetDataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected List<String> doInBackground(String... responses) {
		// Only the first argument is parsed, so execute needs at least one.
		return Helper.parseData(responses[0]);
	}

	@Override
	protected void onPostExecute(List<String> images) {
		callBack.processResponse(images);
	}
}
