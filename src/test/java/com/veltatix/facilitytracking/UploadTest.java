/*
 * Tests the upload path: open CaptureImages, take photos, move on to MainActivity, choose place,
 * date and purpose, then send with a typed request id. Each test then checks the message shown,
 * the SaveImage or IsBookingExists calls that calls() counts, and whether the photo files still
 * exist. The helpers (openCaptureImages, takePhoto, openMainActivity, choosePlaceAndDate, choose,
 * send, clickOk, calls) come from AppTest. The last test turns GPS off to check the round trip
 * through location settings.
 */
package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Test;

import java.io.File;

public class UploadTest extends AppTest {

	@Test
	public void uploadSendsEachPhotoWithTheFixAndDeletesIt() throws Exception {
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		CaptureImages capture = openCaptureImages();
		File first = takePhoto(capture);
		File second = takePhoto(capture);
		MainActivity main = openMainActivity(capture, R.id.next);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.75);
		fix.setLongitude(77.125);
		// The fix is sent after MainActivity opens, and it appears in SaveImage as coordinates
		// "28.75 77.125".
		shadowOf(locationManager).simulateLocation(fix);

		choosePlaceAndDate(main, 5);
		choose(main, R.id.purpose, "Inspection");
		send(main, "R-1");

		assertEquals("Data  uploaded sucessfully", awaitMessage());
		// There are two photos, so SaveImage is called twice. With date argument 5 a booking
		// exists, so the booking id sent is B-1001 rather than the typed R-1.
		assertEquals(2, calls("SaveImage", "bookingid=B-1001, coordinates=28.75 77.125"));
		assertFalse(first.exists() || second.exists());
		clickOk();
		// Clicking OK finishes MainActivity with RESULT_OK. Passing that result back to
		// CaptureImages empties its photo grid.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		shadowOf(capture).receiveResult(new Intent(capture, MainActivity.class), Activity.RESULT_OK, new Intent());
		assertEquals(0, ((GridView) capture.findViewById(R.id.imageGrid)).getAdapter().getCount());
	}

	@Test
	public void missingChoiceShowsFillAllEntry() throws Exception {
		CaptureImages capture = openCaptureImages();
		takePhoto(capture);
		MainActivity main = openMainActivity(capture, R.id.next);
		choosePlaceAndDate(main, 5);
		send(main, "R-1");
		// No purpose was chosen, so validation stops before IsBookingExists is called.
		assertEquals("fill all entry", awaitMessage());
		assertEquals(0, calls("IsBookingExists", ""));
	}

	@Test
	public void withoutBookingTheTypedRequestIdIsTheBookingId() throws Exception {
		CaptureImages capture = openCaptureImages();
		File photo = takePhoto(capture);
		MainActivity main = openMainActivity(capture, R.id.next);
		// With argument 6 no booking is found, so the typed request id becomes the booking id.
		choosePlaceAndDate(main, 6);
		choose(main, R.id.purpose, "Event");
		send(main, "R-9999");

		// R-9999 gives two messages in turn, a generic retry message and then one about the
		// request id. The photo is kept for a retry.
		assertEquals("Data not upload Retry Again", awaitMessage());
		clickOk();
		assertEquals("Request Id is not valid", awaitMessage());
		clickOk();
		assertTrue(photo.exists());

		// Sending again from the same screen with the valid R-2001 saves the photo under that id
		// and then deletes it.
		send(main, "R-2001");
		assertEquals("Data  uploaded sucessfully", awaitMessage());
		assertEquals(1, calls("SaveImage", "bookingid=R-2001"));
		assertFalse(photo.exists());
	}

	@Test
	public void locationOffAsksForSettingsAndChecksAgainOnReturn() throws Exception {
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CaptureImages capture = openCaptureImages();
		takePhoto(capture);
		MainActivity main = openMainActivity(capture, R.id.next);
		// GPS is off, so error4 appears as soon as MainActivity opens. Clicking OK starts location
		// settings for a result.
		assertEquals(main.getString(R.string.error4), awaitMessage());
		clickOk();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Even a cancelled return from settings triggers a new check. With GPS now on, the
		// activity registers for location updates.
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}
}
