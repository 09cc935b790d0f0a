/*
 * Collects an employee id, current password and new password, and once all three are non-empty
 * sends them trimmed to the web service's ChangePassword method through GetDataFromNetwork. The
 * numeric reply decides which dialog is shown. Only a reply of 1 leads on, opening LoginScreen
 * after the user dismisses the success dialog.
 */
package com.veltatix.facilitytracking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.veltatix.facilitytracking.network.GetDataCallBack;
import com.veltatix.facilitytracking.network.GetDataFromNetwork;
import com.veltatix.facilitytracking.util.Helper;

import java.util.HashMap;

public class ChangePass extends Activity{

	EditText newPass,empId,oldPass;
	Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_change_pass2);
		fetchid();
	}
	
	private void fetchid() {
		newPass=findViewById(R.id.new_pass);
		empId=findViewById(R.id.emp_id);
		oldPass=findViewById(R.id.old_pass);
		
		submit=findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a field that is exactly empty is rejected. A field of spaces passes here
				// and is sent as an empty string after trimming, and each empty field gets its own
				// error mark.
				if(newPass.getText().toString().equals("")||(oldPass.getText().toString().equals("")||empId.getText().toString().equals(""))){

					if(newPass.getText().toString().equals(""))
					{
					newPass.setError("Cannot be empty");	
					}
					if(oldPass.getText().toString().equals(""))
					{
						oldPass.setError("Cannot be empty");
					}
					if(empId.getText().toString().equals(""))
					{
						empId.setError("Cannot be empty");
					}
				}
				else{
				
				changePassword();
			}

			}
		});
	}

private void changePassword() {
		
		GetDataFromNetwork getDataFromNetwork = new GetDataFromNetwork(ChangePass.this,
				0, "Authenticating...",
				new GetDataCallBack() {

					@Override
					public void processResponse(Object response) {
						if (response != null) {
							// Reply codes are 1 for success, 0 for a general failure, 2 for the
							// current password and 3 for the user id. Any other number shows
							// nothing, and a non-numeric reply makes Integer.valueOf throw
							// NumberFormatException.
							if (Integer.valueOf(response.toString()) == 1) {
								Helper.showErrorAlertDialog(ChangePass.this,
										getString(R.string.error),
										"Password changed Successfully",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// LoginScreen is opened and this screen finished
												// only after the user taps the success dialog.
												startActivity(new Intent(ChangePass.this,LoginScreen.class));
												finish();
												
											}
										});
							
							}
							else if (Integer.valueOf(response.toString()) == 0) 
							{
								Helper.showErrorAlertDialog(ChangePass.this,
										getString(R.string.error),
										"There is some error, Please try again later.");
							}
							else if (Integer.valueOf(response.toString()) == 2) 
							{
								Helper.showErrorAlertDialog(ChangePass.this,
										getString(R.string.error),
										"Please Confirm you Current Password.");
							}
							 else if (Integer.valueOf(response.toString()) == 3) 
							{
								Helper.showErrorAlertDialog(ChangePass.this,
										getString(R.string.error),
										"Please Confirm you User Id.");
							}
						} else {
							// A null response is treated as a failed call.
							Helper.showErrorAlertDialog(ChangePass.this,
									getString(R.string.error),
									getString(R.string.error1));
						}
					}
				});

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("EmployeeID", empId.getText().toString().trim());
		request.put("Oldpass", oldPass.getText().toString().trim());
		request.put("NewPassword", newPass.getText().toString().trim());
		// Endpoint, service name and namespace come from string resources. setConfig and sendData
		// run before execute, which starts the call.
		getDataFromNetwork.setConfig(getString(R.string.url),
				getString(R.string.webservicename),
				getString(R.string.namespace), "ChangePassword");
		getDataFromNetwork.sendData(request);
		getDataFromNetwork.execute();
	}

}
