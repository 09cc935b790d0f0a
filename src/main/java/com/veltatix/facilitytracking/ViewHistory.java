/*
 * Shows stored images as a grid of Base64 strings, loaded in two asynchronous steps. FileReader
 * reads "imagedata" and hands its text to ParseImageData, whose callback delivers the list. An
 * empty list shows a dialog that finishes the screen when dismissed. Long-pressing a cell shows a
 * larger view decoded from the same string, and the logout icon calls Helper.logOut.
 */
package com.veltatix.facilitytracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltatix.facilitytracking.adapter.ImageAdapterByteArray;
import com.veltatix.facilitytracking.network.GetDataCallBack;
import com.veltatix.facilitytracking.util.FileReader;
import com.veltatix.facilitytracking.util.Helper;
import com.veltatix.facilitytracking.util.ParseImageData;

import java.util.ArrayList;
import java.util.List;

public class ViewHistory extends Activity implements View.OnClickListener {

	private GridView gridview;
	private ImageAdapterByteArray imgadapter;
	private List<String> imagelist;

	private ImageView logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.viewhistory);
		// Starts as an empty list so the field is non-null before the parse callback replaces it.
		imagelist = new ArrayList<String>();
		gridview = findViewById(R.id.imageGrid);
		registerForContextMenu(gridview);
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		new FileReader(this, "imagedata", new GetDataCallBack() {

			@Override
			public void processResponse(Object response) {
				// ParseImageData runs only after FileReader has finished and takes its response as
				// a string. The nested callback is where the grid is filled.
				new ParseImageData(ViewHistory.this, new GetDataCallBack() {

					@Override
					public void processResponse(Object response) {
						// The parsed list replaces the field, so onContextItemSelected indexes
						// into the same list the adapter displays.
						imagelist = (List<String>) response;
						if (imagelist.size() > 0) {
							imgadapter = new ImageAdapterByteArray(
									ViewHistory.this, imagelist);
							gridview.setAdapter(imgadapter);
						} else {
							Helper.showErrorAlertDialog(
									ViewHistory.this,
									getResources()
											.getString(R.string.error),
									getResources().getString(
											R.string.imagenotavailable),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
						}
					}
				}).execute(response.toString());
			}
		}).execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		menu.setHeaderTitle("Select Menu");
		// The item id holds the grid position, which onContextItemSelected uses as the index into
		// imagelist.
		menu.add(Menu.NONE, position, Menu.NONE, "View Image");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "View Image") {
			String byteArray = imagelist.get(item.getItemId());
             // Each entry is a Base64 string, and decoding it gives the image bytes that
             // BitmapFactory turns into the bitmap shown in a plain dialog.
             byte[] encodeByte = Base64.decode(byteArray, Base64.DEFAULT);
             Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
             ImageView image = new ImageView(ViewHistory.this);
             image.setImageBitmap(bitmap);
             AlertDialog.Builder builder = new AlertDialog.Builder(ViewHistory.this);
             builder.setView(image);
             builder.show();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.logout:
			Helper.logOut(ViewHistory.this);
			break;
			
			default:
				break;
		}
	}
}
