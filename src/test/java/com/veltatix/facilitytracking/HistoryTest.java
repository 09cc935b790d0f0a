/*
 * Exercises the history path. A photo uploaded for a place and day is found again through
 * MainActivity in history mode and shown by ViewHistory, while a day without uploads gets the
 * not-available message. An empty ViewHistory closes after OK, list replies keep their base64
 * padding, and a failing call hands null to its callback.
 */
package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltatix.facilitytracking.network.GetDataFromNetwork;
import com.veltatix.facilitytracking.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;

public class HistoryTest extends AppTest {

	private MainActivity openHistory(CaptureImages capture, int day) throws Exception {
		MainActivity main = openMainActivity(capture, R.id.history);
		// History mode hides the purpose list, which only the upload path fills in.
		assertEquals(View.GONE, main.findViewById(R.id.purpose).getVisibility());
		choosePlaceAndDate(main, day);
		send(main, "R-1");
		return main;
	}

	@Test
	public void uploadedPhotoShowsInHistory() throws Exception {
		CaptureImages capture = openCaptureImages();
		takePhoto(capture);
		MainActivity upload = openMainActivity(capture, R.id.next);
		// Upload and history both pick day 7, so the history query matches this upload.
		choosePlaceAndDate(upload, 7);
		choose(upload, R.id.purpose, "Inspection");
		send(upload, "R-2001");
		assertEquals("Data  uploaded sucessfully", awaitMessage());
		clickOk();

		MainActivity main = openHistory(capture, 7);
		// MainActivity starts ViewHistory only after the history reply arrives.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ViewHistory history = next(main);
		GridView grid = history.findViewById(R.id.imageGrid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		pickFromContextMenu(grid, 0, 0);
		ImageView image = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void nothingFoundShowsImageNotAvailable() throws Exception {
		// No test uploads for day 9, so the query finds nothing and no screen is started.
		MainActivity main = openHistory(openCaptureImages(), 9);
		assertEquals(main.getString(R.string.imagenotavailable), awaitMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void emptyHistoryClosesTheScreen() throws Exception {
		// An intent with no extras gives ViewHistory nothing to show.
		ViewHistory history = Robolectric.buildActivity(ViewHistory.class, new Intent()).setup().get();
		assertEquals(history.getString(R.string.imagenotavailable), awaitMessage());
		clickOk();
		assertTrue(history.isFinishing());
	}

	@Test
	public void listRepliesKeepBase64PaddingAndEmptyListsAreEmpty() {
		// Only the first '=' of each item splits name from value, so "QUI=" and "QQ==" keep their
		// padding.
		assertEquals(Arrays.asList("QUI=", "QQ=="), Helper.parseData("anyType{string=QUI=; string=QQ==; }"));
		assertTrue(Helper.parseData("anyType{}").isEmpty());
	}

	@Test
	public void failedCallHandsNull() throws Exception {
		Object[] reply = { "none" };
		// Timeout 0 means no limit on connecting or reading.
		GetDataFromNetwork call = new GetDataFromNetwork(openCaptureImages(), 0, "...", response -> reply[0] = response);
		// An operation the service does not know makes the call fail, whether by HTTP status,
		// fault or error.
		call.setConfig(app.getString(R.string.url), app.getString(R.string.webservicename),
				app.getString(R.string.namespace), "NoSuchOperation");
		call.sendData(new HashMap<String, Object>());
		call.execute();
		// Identity comparison with the "none" sentinel turns true on any callback, null included,
		// since a reply is never that same object.
		waitFor(() -> reply[0] != "none");
		assertNull(reply[0]);
	}
}
