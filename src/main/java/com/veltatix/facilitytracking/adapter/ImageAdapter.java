/*
 * Feeds a GridView one square, center-cropped ImageView per list entry. It takes a recycled view
 * when the grid offers one and decodes the entry into a bitmap each time a cell is bound. decode
 * is the one hook a subclass overrides to change what an entry holds.
 */
package com.veltatix.facilitytracking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/** Shows the photos of a list of file paths in a grid. */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;

	public ImageAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its size and scale type, so only a new cell is set up below.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 120 density-independent pixels to pixels, so at density 2.0 a cell is 240
			// by 240; the cast drops any fraction.
			int size = (int) (120 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The bitmap is decoded again on every bind, including for a recycled view, on the thread
		// calling getView; a null from decode leaves the cell blank.
		imageView.setImageBitmap(decode(images.get(position)));
		return imageView;
	}

	/** Decodes one item of the list, here a file path, at a quarter of its size. */
	protected Bitmap decode(String image) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(image, options);
	}
}
