/*
 * Reuses ImageAdapter's grid cells but treats each list entry as base64 text of encoded image
 * bytes instead of a file path.
 */
package com.veltatix.facilitytracking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;

/** Shows pictures given as base64 text in a grid. */
public class ImageAdapterByteArray extends ImageAdapter {

	public ImageAdapterByteArray(Context context, List<String> images) {
		super(context, images);
	}

	@Override
	protected Bitmap decode(String image) {
		// Malformed base64 makes Base64.decode throw IllegalArgumentException, which escapes
		// getView.
		byte[] bytes = Base64.decode(image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
