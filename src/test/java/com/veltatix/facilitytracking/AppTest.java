package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.veltatix.facilitytracking.util.Helper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the SOAP stand-in of stubs/, started here once. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public abstract class AppTest {

	static Process service;
	/** What the stand-in printed: one line a call, its operation and parameters. */
	static final List<String> serviceLog = Collections.synchronizedList(new ArrayList<String>());

	Application app;
	int logStart;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		startService();
		logStart = serviceLog.size();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// On a device Pictures lies under the external storage root that the FileProvider serves.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	static void startService() throws Exception {
		if (service != null && service.isAlive()) {
			return;
		}
		String java = ProcessHandle.current().info().command().orElse("java");
		service = new ProcessBuilder(java, "stubs/SoapStub.java").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		Thread reader = new Thread(() -> out.lines().forEach(serviceLog::add));
		reader.setDaemon(true);
		reader.start();
		Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
		for (int i = 0; i < 300 && service.isAlive(); i++) {
			try (Socket socket = new Socket("127.0.0.1", 8089)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("SOAP stand-in did not start: " + serviceLog);
	}

	static void stopService() throws Exception {
		service.destroy();
		service.waitFor();
	}

	/** Starts the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The manifest's launcher activity. */
	<T extends Activity> T launchApp() throws Exception {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that `from` started last. */
	static <T extends Activity> T next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Opens CaptureImages the way the app does once a login is saved. */
	CaptureImages openCaptureImages() throws Exception {
		Helper.saveStringValueInPrefs(app, "EmployeeId", "E1001");
		Helper.saveStringValueInPrefs(app, "DDONO", "dd1001");
		CaptureImages capture = next(launchApp());
		waitFor(() -> true);
		return capture;
	}

	/** Plays the camera: writes a JPEG where the capture intent points and returns RESULT_OK. */
	static File takePhoto(CaptureImages capture) throws Exception {
		capture.findViewById(R.id.photoclick).performClick();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = capture.getContentResolver().openOutputStream(uri)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Photos are named by the second they are taken in.
		Thread.sleep(1000);
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"dda/" + uri.getLastPathSegment());
	}

	/** Long-presses a grid item and picks an entry of the context menu that shows. */
	static void pickFromContextMenu(GridView grid, int position, int entry) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		grid.showContextMenuForChild(grid.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Follows a button of CaptureImages to MainActivity. */
	static MainActivity openMainActivity(CaptureImages capture, int button) throws Exception {
		capture.findViewById(button).performClick();
		return next(capture);
	}

	/** Picks an item of a MainActivity list once the service has filled it. */
	static void choose(Activity activity, int spinnerId, String item) throws Exception {
		Spinner spinner = activity.findViewById(spinnerId);
		waitFor(() -> spinner.getAdapter() != null
				&& ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item) > 0);
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the booked place of the data file, zone to floor, and a day of December 2026. */
	static void choosePlaceAndDate(MainActivity main, int day) throws Exception {
		choose(main, R.id.zone, "North Zone");
		choose(main, R.id.typeofbooking, "Community Hall");
		choose(main, R.id.locality, "Rohini");
		choose(main, R.id.address, "Sector 7, Rohini");
		choose(main, R.id.floor, "Ground Floor");
		main.findViewById(R.id.selectdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day + "-12-2026", ((EditText) main.findViewById(R.id.selectdate)).getText().toString());
	}

	/** Types the request id and presses the upload (or history) button. */
	static void send(Activity main, String requestId) {
		((EditText) main.findViewById(R.id.enterrequestId)).setText(requestId);
		main.findViewById(R.id.upload).performClick();
	}

	/** Lets background tasks and the main looper run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			CountDownLatch drained = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
			drained.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met");
	}

	/** The newest message dialog that is showing, once the calls before it have ended. */
	static AlertDialog awaitDialog() throws Exception {
		waitFor(() -> showingDialog() != null);
		return showingDialog();
	}

	private static AlertDialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)
					&& dialogs.get(i).isShowing()) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	static String awaitMessage() throws Exception {
		return shadowOf(awaitDialog()).getMessage().toString();
	}

	static void clickOk() throws Exception {
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertNoDialog() {
		assertNull(showingDialog());
	}

	/** How many calls of the operation, with the given text among its parameters, this test made. */
	long calls(String operation, String part) {
		synchronized (serviceLog) {
			return serviceLog.subList(logStart, serviceLog.size()).stream()
					.filter(line -> line.startsWith(operation) && line.contains(part)).count();
		}
	}
}
