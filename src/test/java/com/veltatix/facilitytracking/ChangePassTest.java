/*
 * Checks ChangePass against the local SOAP service the tests start. Empty fields are flagged
 * without a call, and an unknown id or a wrong current password each get their own message. A
 * successful change leads back to a login that accepts the new password.
 */
package com.veltatix.facilitytracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

public class ChangePassTest extends AppTest {

	private ChangePass openChangePass() throws Exception {
		LoginScreen login = launchApp();
		login.findViewById(R.id.changepassbutton).performClick();
		return next(login);
	}

	/**
	 * Fills the three fields and presses submit; nothing here waits for the reply.
	 */
	private void submit(ChangePass change, String id, String oldPass, String newPass) {
		((EditText) change.findViewById(R.id.emp_id)).setText(id);
		((EditText) change.findViewById(R.id.old_pass)).setText(oldPass);
		((EditText) change.findViewById(R.id.new_pass)).setText(newPass);
		change.findViewById(R.id.submit).performClick();
	}

	@Test
	public void emptyFieldsCannotBeEmpty() throws Exception {
		ChangePass change = openChangePass();
		submit(change, "E3003", "", "");
		assertEquals("Cannot be empty", ((EditText) change.findViewById(R.id.old_pass)).getError());
		assertEquals("Cannot be empty", ((EditText) change.findViewById(R.id.new_pass)).getError());
		// No dialog shows that validation stopped before any service call.
		assertNoDialog();
	}

	@Test
	public void passwordChangesOnlyForKnownIdAndCurrentPassword() throws Exception {
		ChangePass change = openChangePass();
		submit(change, "E9999", "dd3003", "new3003");
		assertEquals("Please Confirm you User Id.", awaitMessage());
		clickOk();
		submit(change, "E3003", "wrong", "new3003");
		assertEquals("Please Confirm you Current Password.", awaitMessage());
		clickOk();
		// Only this third attempt, with the right id and current password, changes the password.
		submit(change, "E3003", "dd3003", "new3003");
		assertEquals("Password changed Successfully", awaitMessage());
		clickOk();

		// After OK on the success message, ChangePass has started LoginScreen.
		LoginScreen login = next(change);
		((EditText) login.findViewById(R.id.logintext)).setText("E3003");
		((EditText) login.findViewById(R.id.passwordtext)).setText("new3003");
		login.findViewById(R.id.loginbutton).performClick();
		// The login screen finishes once the service accepts the login, so this waits out the
		// call.
		waitFor(login::isFinishing);
		assertEquals(CaptureImages.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
