/*
 * Lets a logged-in user photograph items with the device camera into the shared Pictures/dda
 * folder, shows the saved .jpg files in a grid, and lets each one be viewed or deleted from a
 * long-press menu. The camera writes straight to a file named in onClick, and onActivityResult
 * then rescans the folder through readSDCard and rebuilds the adapter, so the folder, not the
 * list, holds what was taken. The imagelist field is shared by the adapter, the context menu
 * handlers and validation, and grid positions index into it directly.
 */
package com.veltatix.facilitytracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.veltatix.facilitytracking.adapter.ImageAdapter;
import com.veltatix.facilitytracking.util.Filedelete;
import com.veltatix.facilitytracking.util.Helper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureImages extends Activity implements View.OnClickListener {

	private Button photoclick;
	private static final int CAMERAPICGEOTAG = 2332;
	private static final int REFRESHIMAGES = 332;

	private static final int VIEWHISTORY = 1525;
	String dir;
	private File sdRoot;
	private ImageView logout, history;
	private File mkDir, docImage;
	private File[] files;
	private Uri mImageUri;
	private GridView gridview;
	private Button next;
	private ImageAdapter imgadapter;
	private List<String> imagelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.captureimages);
		photoclick = findViewById(R.id.photoclick);
		photoclick.setOnClickListener(this);
		// Relative subfolder under sdRoot, reused in onClick where it is concatenated with the
		// timestamp to form the photo path.
		dir = "/dda/";
		sdRoot = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		mkDir = new File(sdRoot, dir);
		// Created here so the path handed to the camera in onClick and the folder scanned in
		// readSDCard already exist.
		if (!mkDir.exists()) {
			mkDir.mkdirs();
		}
		gridview = findViewById(R.id.imageGrid);
		new Filedelete(CaptureImages.this).execute(mkDir);

		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		history = findViewById(R.id.history);
		history.setOnClickListener(this);
		// The grid starts empty, and files already in the folder appear only after a successful
		// camera or REFRESHIMAGES result calls readSDCard.
		imagelist = new ArrayList<String>();
		imgadapter = new ImageAdapter(CaptureImages.this, imagelist);
		gridview.setAdapter(imgadapter);
		registerForContextMenu(gridview);
	}

	/**
	 * Blocks moving on to MainActivity until at least one photo is listed, showing an error dialog
	 * otherwise.
	 */
	private boolean validation() {
		boolean ischeck = true;
		if (imagelist.size() == 0) {
			ischeck = false;
			Helper.showErrorAlertDialog(CaptureImages.this, getResources()
					.getString(R.string.error), getResources().getString(
					R.string.error3));
		}

		return ischeck;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the grid unchanged, and VIEWHISTORY results fall through to
		// default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERAPICGEOTAG:
				imagelist.clear();
				// readSDCard returns a new list, so the adapter is rebuilt around it rather than
				// notified.
				imagelist = readSDCard();
				imgadapter = new ImageAdapter(CaptureImages.this, imagelist);
				gridview.setAdapter(imgadapter);
				break;

			case REFRESHIMAGES:
				imagelist = readSDCard();
				imgadapter = new ImageAdapter(CaptureImages.this,
						imagelist);
				gridview.setAdapter(imgadapter);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.photoclick:

			intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.getDefault());
			String currentDateandTime = sdf.format(new Date());
			// The name has one-second resolution, so two captures within the same second map to
			// the same file.
			docImage = new File(sdRoot, dir + currentDateandTime + ".jpg");
			// getUriForFile needs a FileProvider registered under this authority, and the camera
			// app receives this content URI rather than a raw path.
			mImageUri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", docImage);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, CAMERAPICGEOTAG);
			break;

		case R.id.logout:
			Helper.logOut(CaptureImages.this);
			break;

		case R.id.next:
			if (validation()) {

				intent = new Intent(CaptureImages.this, MainActivity.class);
				intent.putExtra("history", false);
				// Started for REFRESHIMAGES so that a RESULT_OK return rescans the folder.
				startActivityForResult(intent, REFRESHIMAGES);
			}
			break;

		case R.id.history:

			intent = new Intent(CaptureImages.this, MainActivity.class);
			intent.putExtra("history", true);
			startActivityForResult(intent, VIEWHISTORY);
			break;

		default:
			break;
		}

	}

	/**
	 * Collects the paths of the .jpg files in mkDir in listFiles order, which the platform leaves
	 * unspecified, and also stores the array in the files field. If listFiles returns null because
	 * the folder cannot be read, the resulting exception is caught and an empty list is returned.
	 */
	private List<String> readSDCard() {
		List<String> imagelist = new ArrayList<String>();
		
		try
		{
		files = mkDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Case-sensitive suffix match, so names ending in ".JPG" or ".jpeg" are skipped.
				return name.endsWith(".jpg");
			}
		});

		for (int i = 0; i < files.length; i++) {
			imagelist.add(files[i].getPath());
		}
		}
		catch(Exception ex)
		{
			Helper.printStackTrace(ex);
		}
		return imagelist;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		menu.setHeaderTitle("Select Menu");
		// Both entries carry the grid position as their item id and are told apart only by title
		// in onContextItemSelected.
		menu.add(Menu.NONE, position, Menu.NONE, "View Image");
		menu.add(Menu.NONE, position, Menu.NONE, "Delete Image");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getTitle() == "View Image") {
			Bitmap bitmap = BitmapFactory.decodeFile(imagelist.get(item
					.getItemId()));
			ImageView image = new ImageView(CaptureImages.this);
			image.setImageBitmap(bitmap);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CaptureImages.this);
			builder.setView(image);
			builder.show();

		} else if (item.getTitle() == "Delete Image") {
			Helper.deleteFiles(CaptureImages.this,
					imagelist.get(item.getItemId()));
			// remove(int) drops the entry by position, keeping imagelist aligned with the grid
			// after the file is deleted.
			imagelist.remove(item.getItemId());
			imgadapter.notifyDataSetChanged();
			imgadapter.notifyDataSetInvalidated();
			gridview.setAdapter(imgadapter);
		}
		return true;
	}

	// Builds a regex matching text shaped like the sample: letters and digits become classes, metacharacters are escaped.
	public static String createRegex(String format) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char ch = format.charAt(i);
			// Worked example: "AB-12.x" becomes [A-Za-z][A-Za-z]-\d\d\.[A-Za-z], with the '-'
			// copied as is and the '.' escaped.
			if ("\\.^$|?*+[]{}()".indexOf(ch) != -1) {
				buf.append('\\').append(ch);
			} else if (Character.isLetter(ch)) {
				buf.append("[A-Za-z]");
			} else if (Character.isDigit(ch)) {
				buf.append("\\d");
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}
}
