/*
 * Entry screen that requests camera and storage permissions, checks connectivity, and either
 * resumes a saved session or authenticates an employee id and DDONO value against the web
 * service's AuthenticateUser method. A successful login stores both values in preferences through
 * Helper and moves to CaptureImages, while a login whose two fields are equal goes to ChangePass
 * instead. When offline, a dialog offers the system Settings screen or closes this screen.
 */
package com.veltatix.facilitytracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltatix.facilitytracking.network.GetDataCallBack;
import com.veltatix.facilitytracking.network.GetDataFromNetwork;
import com.veltatix.facilitytracking.util.Helper;

import java.util.HashMap;

public class LoginScreen extends Activity {

	private EditText logintext;
	private EditText passwordtext;
	private Button login,changePass;
	private static final int ALL_PERMISSIONS_REQUESTS = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		login = findViewById(R.id.loginbutton);
		logintext = findViewById(R.id.logintext);
		passwordtext = findViewById(R.id.passwordtext);
		changePass=findViewById(R.id.changepassbutton);
		// Permissions are requested when either camera or storage write access is missing, and the
		// rest of onCreate runs without waiting for the answer.
		if ((ContextCompat.checkSelfPermission(LoginScreen.this,    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		        || (ContextCompat.checkSelfPermission(LoginScreen.this,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions();
			      
		    }
		
		changePass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginScreen.this,ChangePass.class));
				
			}
		});
		// A saved EmployeeId, written by validateUser after an earlier successful login, counts as
		// a session only when the device is online. In that case the form is skipped and this
		// activity finished, so Back does not return to it.
		if (Helper.isOnline(LoginScreen.this)) {
			if (Helper.getStringValuefromPrefs(LoginScreen.this, "EmployeeId") != null && Helper.getStringValuefromPrefs(LoginScreen.this, "EmployeeId") != "")
			{
				
				Intent in = new Intent(LoginScreen.this, CaptureImages.class);
				startActivity(in);
				finish();
			}
		} else {
			// The first button opens the device Settings and leaves this screen open, while the
			// second finishes it.
			Helper.showConfirmationDialog(LoginScreen.this,
					getString(R.string.error), getString(R.string.error5),
					getString(R.string.enablenetwork),
					getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
						if (validation()) {	
							validateUser();
				}
				
			       
			}
			
			
		});
	}

	/**
	 * When the system reports that camera access was denied before, an explanation dialog is shown
	 * first and the request is made only from its Ok button. Cancel leaves both permissions
	 * unrequested until onCreate runs again. Otherwise both are requested at once under
	 * ALL_PERMISSIONS_REQUESTS.
	 */
	private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
        	
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("CAMERA is necessary"  );
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginScreen.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ALL_PERMISSIONS_REQUESTS);
                            }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(LoginScreen.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ALL_PERMISSIONS_REQUESTS);
        }
    }

	/**
	 * Both fields are checked even when the first fails, so each blank field gets its own error
	 * mark. Returns true only when both hold non-blank text.
	 */
	public boolean validation() {
		boolean ischeck = true;
		if (logintext.getText().toString().trim().length() == 0) {
			ischeck = false;
			logintext.setError(getString(R.string.username));
		}
		
		if (passwordtext.getText().toString().trim().length() == 0) {
			ischeck = false;
			passwordtext.setError(getString(R.string.password));
		}
		return ischeck;
	}
	
	private void validateUser() {
		
		GetDataFromNetwork getDataFromNetwork = new GetDataFromNetwork(LoginScreen.this,
				0, "Authenticating...",
				new GetDataCallBack() {

					@Override
					public void processResponse(Object response) {
						if (response != null) {
							// A reply of 1 means the credentials were accepted and 0 means they
							// were rejected. Other numbers do nothing, and a non-numeric reply
							// makes Integer.valueOf throw.
							if (Integer.valueOf(response.toString()) == 1) 
							{
								// When the id and password text are identical (compared
								// untrimmed), the user is sent to ChangePass without saving
								// anything to preferences, so no session is stored.
								if (logintext.getText().toString().equals(passwordtext.getText().toString()))
								{
									startActivity(new Intent(LoginScreen.this,ChangePass.class));
									finish();
								}
								else
								{
									// These entries are what onCreate checks to skip the login
									// form later, and they are stored trimmed.
									Helper.saveStringValueInPrefs(LoginScreen.this, "EmployeeId", logintext.getText().toString().trim());
									Helper.saveStringValueInPrefs(LoginScreen.this, "DDONO", passwordtext.getText().toString().trim());
									startActivity(new Intent(LoginScreen.this,CaptureImages.class));
									finish();
								}
							} 
							else if (Integer.valueOf(response.toString()) == 0) 
							{
								Helper.showErrorAlertDialog(LoginScreen.this,
										getString(R.string.error),
										getString(R.string.error2));
							}
						} else {
							Helper.showErrorAlertDialog(LoginScreen.this,
									getString(R.string.error),
									getString(R.string.error1));
						}
					}
				});

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("EmployeeID", logintext.getText().toString().trim());
		// The second field is sent under the DDONO key, the same name used when it is saved after
		// a successful login.
		request.put("DDONO",passwordtext.getText().toString().trim());
		getDataFromNetwork.setConfig(getString(R.string.url),
				getString(R.string.webservicename),
				getString(R.string.namespace), "AuthenticateUser");
		getDataFromNetwork.sendData(request);
		getDataFromNetwork.execute();
	}

}
