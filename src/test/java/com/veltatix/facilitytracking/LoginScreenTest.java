/*
 * Tests the login screen under Robolectric against the SOAP service that AppTest provides. Most
 * tests fill the id and password, click login, and then check which activity starts next, what is
 * stored in preferences, or which message appears. Two tests instead change the device state first
 * (no network, camera denied) and check only what launch alone shows. The other helpers used here
 * (launchApp, waitFor, awaitMessage, awaitDialog, stopService, app) come from AppTest.
 */
package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.veltatix.facilitytracking.util.Helper;

import org.junit.Test;

public class LoginScreenTest extends AppTest {

	/**
	 * Returns the screen as soon as the click is made. Callers wait for the outcome themselves,
	 * through waitFor or awaitMessage.
	 */
	private LoginScreen logIn(String id, String password) throws Exception {
		LoginScreen login = launchApp();
		((EditText) login.findViewById(R.id.logintext)).setText(id);
		((EditText) login.findViewById(R.id.passwordtext)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		return login;
	}

	@Test
	public void validLoginSavesItAndOpensCaptureImages() throws Exception {
		LoginScreen login = logIn("E1001", "dd1001");
		// Until the screen is finishing, the next started activity could still be missing.
		waitFor(login::isFinishing);
		assertEquals(CaptureImages.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The password typed is what gets saved under the DDONO key.
		assertEquals("dd1001", Helper.getStringValuefromPrefs(app, "DDONO"));
		// A saved login skips the screen.
		LoginScreen again = launchApp();
		assertEquals(CaptureImages.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsShowErrorsAndCallNothing() throws Exception {
		// The single space checks that a blank password is rejected like an empty one.
		LoginScreen login = logIn("", " ");
		assertEquals(login.getString(R.string.username), ((EditText) login.findViewById(R.id.logintext)).getError());
		assertEquals(login.getString(R.string.password), ((EditText) login.findViewById(R.id.passwordtext)).getError());
		// No dialog means validation stopped before any service call.
		assertNoDialog();
	}

	@Test
	public void wrongPasswordShowsError2() throws Exception {
		LoginScreen login = logIn("E1001", "wrong");
		assertEquals(login.getString(R.string.error2), awaitMessage());
		// A failed login must leave EmployeeId unset.
		assertNull(Helper.getStringValuefromPrefs(app, "EmployeeId"));
	}

	@Test
	public void idEqualToPasswordOpensChangePass() throws Exception {
		// An id typed as its own password leads to ChangePass instead of CaptureImages.
		LoginScreen login = logIn("E2002", "E2002");
		waitFor(login::isFinishing);
		assertEquals(ChangePass.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceDownShowsError1() throws Exception {
		// Stopping the service before logging in makes the request fail, which shows error1.
		stopService();
		LoginScreen login = logIn("E1001", "dd1001");
		assertEquals(login.getString(R.string.error1), awaitMessage());
	}

	@Test
	public void offlineShowsEnableNetworkDialog() throws Exception {
		// A null active network makes the device look offline, and launch alone shows the message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginScreen login = launchApp();
		assertEquals(login.getString(R.string.error5), awaitMessage());
		// Button -1 is DialogInterface.BUTTON_POSITIVE.
		assertEquals(login.getString(R.string.enablenetwork), awaitDialog().getButton(-1).getText().toString());
	}

	@Test
	public void asksForCameraAndStoragePermissions() throws Exception {
		// Only the camera is denied, yet the request asks for storage too: requestedPermissions[1]
		// is WRITE_EXTERNAL_STORAGE.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		LoginScreen login = launchApp();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(login).getLastRequestedPermission().requestedPermissions[1]);
	}
}
