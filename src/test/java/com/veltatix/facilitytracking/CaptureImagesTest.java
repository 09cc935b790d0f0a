/*
 * Drives CaptureImages with a saved login. Photos taken through a simulated camera fill the grid
 * and can be viewed and deleted from its context menu, and Next refuses to go on without a photo.
 * Next and the history icon open MainActivity with different history flags, logout clears the
 * login, and createRegex turns sample text into a pattern of the same shape.
 */
package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltatix.facilitytracking.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class CaptureImagesTest extends AppTest {

	@Test
	public void photoTakenShowsInGridAndCanBeViewedAndDeleted() throws Exception {
		CaptureImages capture = openCaptureImages();
		File first = takePhoto(capture);
		// takePhoto waits a second after each shot, so the two photos get different names.
		File second = takePhoto(capture);
		GridView grid = capture.findViewById(R.id.imageGrid);
		assertEquals(2, grid.getAdapter().getCount());

		// Context entry 0 shows the photo in a dialog; entry 1, used below, deletes it.
		pickFromContextMenu(grid, 0, 0);
		ImageView image = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		pickFromContextMenu(grid, 1, 1);
		assertEquals(1, grid.getAdapter().getCount());
		// Exactly one of the two files is gone; comparing with != leaves open which grid position
		// held which photo.
		assertTrue(first.exists() != second.exists());
	}

	@Test
	public void nextWithoutPhotoShowsError3() throws Exception {
		CaptureImages capture = openCaptureImages();
		capture.findViewById(R.id.next).performClick();
		assertEquals(capture.getString(R.string.error3), awaitMessage());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void nextOpensUploadAndHistoryIconOpensHistory() throws Exception {
		CaptureImages capture = openCaptureImages();
		takePhoto(capture);
		capture.findViewById(R.id.next).performClick();
		Intent upload = shadowOf(capture).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), upload.getComponent().getClassName());
		// Defaulting to true makes the assertion fail when the extra is missing, not only when it
		// is true.
		assertFalse(upload.getBooleanExtra("history", true));
		capture.findViewById(R.id.history).performClick();
		assertTrue(shadowOf(capture).getNextStartedActivity().getBooleanExtra("history", false));
	}

	@Test
	public void logoutClearsLoginAndShowsLoginScreen() throws Exception {
		CaptureImages capture = openCaptureImages();
		capture.findViewById(R.id.logout).performClick();
		assertNull(Helper.getStringValuefromPrefs(app, "EmployeeId"));
		LoginScreen login = next(capture);
		// With the login cleared, the login screen stays put and forwards nowhere.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void createRegexMatchesTextOfTheSameShape() {
		String regex = CaptureImages.createRegex("AB-12.x");
		// Each letter maps to [A-Za-z] and each digit to \d, and '.' is escaped, so "CD-34.y"
		// matches while "CD-3a.y" fails at the 'a'.
		assertEquals("[A-Za-z][A-Za-z]-\\d\\d\\.[A-Za-z]", regex);
		assertTrue("CD-34.y".matches(regex));
		assertFalse("CD-3a.y".matches(regex));
	}
}
