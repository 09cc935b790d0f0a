package com.veltatix.facilitytracking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with the SOAP stand-in running, and saves what the first screen
 * shows as target/launch.png. Not part of the test run: mvn test -Dtest=LaunchApp [-Dlogin=id:password]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity shown = launchApp();
		String login = System.getProperty("login");
		if (login != null) {
			// -Dlogin=id:password logs in and shows the screen that follows.
			((EditText) shown.findViewById(R.id.logintext)).setText(login.split(":")[0]);
			((EditText) shown.findViewById(R.id.passwordtext)).setText(login.split(":")[1]);
			shown.findViewById(R.id.loginbutton).performClick();
			Activity first = shown;
			waitFor(first::isFinishing);
			shown = next(first);
		}
		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getSimpleName() + ": target/launch.png");
	}
}
