/*
 * Runs a facility booking form whose spinners are filled step by step from a web service, then
 * either uploads the photos found in a folder under the public Pictures directory or fetches a
 * history listing. onCreate picks the mode from the "history" intent extra, starts the location
 * check and, when online, loads zones (and purposes in upload mode); each spinner choice past its
 * placeholder then requests the next list. The upload button validates the form, then
 * isBookingExists picks a booking id and calls uploaddata once per image. Those upload callbacks
 * share byteImageList, files and checkupload. latitude and longitude are filled in by a separate
 * location callback and sent with every image.
 */
package com.veltatix.facilitytracking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltatix.facilitytracking.network.GetDataCallBack;
import com.veltatix.facilitytracking.network.GetDataFromNetwork;
import com.veltatix.facilitytracking.network.MyLocation;
import com.veltatix.facilitytracking.util.FileWriter;
import com.veltatix.facilitytracking.util.Filedelete;
import com.veltatix.facilitytracking.util.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every service call here follows the same pattern: build a GetDataFromNetwork with a progress
 * text and a callback, call setConfig with the URL, service name, namespace and method name, call
 * sendData with a parameter map, then call execute; the reply, or null, reaches processResponse.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Six spinners form the cascade zone, booking type, locality, address, floor, plus purpose;
     * each list in the next field backs the adapter of the matching spinner.
     */
    private Spinner zone, locality, address, floor, purpose, typeofbooking;
    /**
     * Index 0 of each list is always a prompt such as "Select Zone", which is why the listeners
     * and validation treat position 0 as no choice.
     */
    private ArrayList<String> listlocality, listaddress, listfloor, listpurpose, listzone, listbookingtype;
    /**
     * JPEG bytes of the photos, in the same order as files; uploaddata compares its index with
     * size minus one to spot the reply for the last image.
     */
    private ArrayList<byte[]> byteImageList;
    /**
     * One entry per upload reply: true for a reply of 1, false for 0, 2 or a null reply; cleared
     * once an outcome dialog is dismissed.
     */
    private ArrayList<Boolean> checkupload;
    private ImageView logout;
    private EditText selectdate, requestidstr;
    private Button upload;
    /**
     * Written by the location callback and left at the default 0.0 until a fix arrives; uploaddata
     * joins them as "latitude longitude".
     */
    private double longitude, latitude;
    private MyLocation myloc;
    /**
     * Request code for the location settings screen, so onActivityResult knows to run
     * checkLocation again.
     */
    private static final int STARTLOC = 446;
    private String dir;
    /**
     * mkDir is the folder read by readbytearrayfromFolder and handed to Filedelete after a fully
     * successful upload.
     */
    private File sdRoot, mkDir;
    /**
     * Filled by readbytearrayfromFolder and null before the first read; uploaddata's callback
     * indexes into it to delete an uploaded photo.
     */
    File[] files;
    private TextView purposetext;
    /**
     * True selects history mode: the button fetches history, purpose is hidden and not validated,
     * and purposes are never loaded.
     */
    private boolean checkHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before setContentView inflates the layout.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        zone = findViewById(R.id.zone);
        locality = findViewById(R.id.locality);
        address = findViewById(R.id.address);
        floor = findViewById(R.id.floor);
        purpose = findViewById(R.id.purpose);
        typeofbooking = findViewById(R.id.typeofbooking);
        listaddress = new ArrayList<String>();
        listzone = new ArrayList<String>();
        listlocality = new ArrayList<String>();
        listfloor = new ArrayList<String>();
        listbookingtype = new ArrayList<String>();
        listpurpose = new ArrayList<String>();
        checkupload = new ArrayList<Boolean>();
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        selectdate = findViewById(R.id.selectdate);
        requestidstr = findViewById(R.id.enterrequestId);
        selectdate.setOnClickListener(this);
        upload = findViewById(R.id.upload);
        upload.setOnClickListener(this);
        purposetext = findViewById(R.id.purposetext);
        dir = "/dda/";
        sdRoot = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mkDir = new File(sdRoot, dir);
        // A missing extra gives false, so by default the screen opens in upload mode.
        checkHistory = getIntent().getBooleanExtra("history", false);
        // The location check runs whatever the network state, so its dialog can appear together
        // with the offline dialog below.
        checkLocation();

        if (checkHistory) {
            upload.setText(getString(R.string.viewhistory));
            // Clears the internal "imagedata" file, the same name getHistory later writes the
            // history reply to.
            Helper.deleteinternalFiles(MainActivity.this, "imagedata");
            purpose.setVisibility(View.GONE);
            purposetext.setVisibility(View.GONE);
        } else {
            upload.setText(getString(R.string.upload));
            purpose.setVisibility(View.VISIBLE);
            purposetext.setVisibility(View.VISIBLE);
        }

        // When offline no list is loaded; the dialog either opens system settings or closes the
        // screen.
        if (Helper.isOnline(MainActivity.this)) {

            if (!checkHistory) {
                // Purposes are loaded only in upload mode because the purpose spinner is hidden in
                // history mode.
                getAllFunctionTypes();
            }
            getAllZones();


        } else {
            Helper.showConfirmationDialog(MainActivity.this,
                    getString(R.string.error),
                    getString(R.string.error5),
                    getString(R.string.enablenetwork),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent settingsIntent = new Intent(
                                    Settings.ACTION_SETTINGS);
                            startActivity(settingsIntent);

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }

                    }
            );
        }
        // A zone choice loads the booking types; that request carries no parameters, so the zone
        // only gates it. The check on i also skips position 0, which a new adapter selects.
        zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    gettypeofbooking();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A booking-type choice loads localities, and that request sends both the chosen zone and
        // booking type. Lower spinners keep their old lists until the cascade reaches them again.
        typeofbooking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    getLocalityByZoneName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // A locality choice loads the addresses for that locality.
        locality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    getAddressByLocalityName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // An address choice loads floors; the floor request sends only the booking type, not the
        // address.
        address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    getAllFloors();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout:
                Helper.logOut(MainActivity.this);
                break;
            case R.id.selectdate:
                // The picker opens on today's date taken from the device calendar.
                final Calendar mlastdate = Calendar.getInstance();
                int cmYear = mlastdate.get(Calendar.YEAR);
                int cmMonth = mlastdate.get(Calendar.MONTH);
                int cmDay = mlastdate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog cmDatePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        try {
                            // DatePicker months start at 0, so month index 2 becomes 3 and is
                            // padded to "03"; the day is not padded, so day 5 of that month in
                            // year Y gives "5-03-Y".
                            DecimalFormat mFormat = new DecimalFormat("00");
                            month = month + 1;
                            String mmonth = mFormat.format(Double.valueOf(month));

                            // This text is sent unchanged as "date" and "EventDate" in later
                            // requests.
                            selectdate.setText(dayOfMonth + "-" + mmonth + "-" + year);
                        } catch (Exception e) {
                            Helper.printStackTrace(e);

                        }
                    }
                },
                        cmYear,
                        cmMonth,
                        cmDay);
                cmDatePickerDialog.show();
                break;
            case R.id.upload:

                // Both modes pass through the same validation; history mode then fetches history,
                // and upload mode starts the booking check that leads to the uploads.
                if (checkHistory) {
                    if (validation()) {
                        try {
                            getHistory();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), "fill all entry");

                    }
                } else {
                    if (validation()) {
                        try {
                            isBookingExists();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), "fill all entry");

                    }
                }
                break;

        }
    }

    /**
     * Loads the zone list with an empty parameter map; a null reply shows the generic error and
     * leaves the spinner as it was.
     */
    private void getAllZones() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading Zones...", new GetDataCallBack() {
            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    // The list is rebuilt with the prompt first, then the parsed entries; setting
                    // a new adapter puts the spinner back on the prompt.
                    listzone.clear();
                    listzone.add("Select Zone");
                    listzone.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> zoneadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listzone);
                    zoneadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    zone.setAdapter(zoneadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetAllZones");
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Called only from the booking-type listener when a real entry is chosen, so both spinners
     * read below have a selected item.
     */
    private void getLocalityByZoneName() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading locality ...", new GetDataCallBack() {
            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    listlocality.clear();
                    listlocality.add("Select Locality");
                    listlocality.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> localityadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listlocality);
                    localityadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    locality.setAdapter(localityadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));

                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetLocalityByZoneName");
        // Selected texts are trimmed before sending, as in every request built here.
        map.put("ZoneName", zone.getSelectedItem().toString().trim());
        map.put("TypeofBooking", typeofbooking.getSelectedItem().toString().trim());
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Loads addresses for the chosen locality, sending its trimmed text as "LocalityName".
     */
    private void getAddressByLocalityName() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading Address ...", new GetDataCallBack() {
            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    listaddress.clear();
                    listaddress.add("Select Address");
                    listaddress.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> addressadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listaddress);
                    addressadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    address.setAdapter(addressadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetAddressByLocalityName");
        map.put("LocalityName", locality.getSelectedItem().toString().trim());
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();

    }

    /**
     * Loads floors; the only parameter is the chosen booking type.
     */
    private void getAllFloors() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading Floors ...", new GetDataCallBack() {

            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    listfloor.clear();
                    listfloor.add("Select Floor");
                    listfloor.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> floorsadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listfloor);
                    floorsadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    floor.setAdapter(floorsadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetAllFloors");
        map.put("TypeofBooking", typeofbooking.getSelectedItem().toString().trim());
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Loads the purpose list with no parameters; only onCreate calls it, in upload mode.
     */
    private void getAllFunctionTypes() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading purpose...", new GetDataCallBack() {

            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    listpurpose.clear();
                    listpurpose.add("Select Purpose");
                    listpurpose.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> purposesadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listpurpose);
                    purposesadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    purpose.setAdapter(purposesadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();

        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetAllFunctionTypes");
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Asks the service for a booking matching zone, locality, address, floor and date. A reply
     * other than the not-found text is used directly as the booking id. Either way the folder is
     * read again and one upload is started per image, each carrying its index. An empty folder
     * starts no upload and so shows no outcome dialog.
     */
    private void isBookingExists() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "Uploading data ...", new GetDataCallBack() {
            @Override
            public void processResponse(Object result) {
                if (result != null) {
                    // Without an existing booking the entered request id is used as booking id
                    if (result.toString().equalsIgnoreCase("No Booking Details Found.")) {
                        byteImageList = readbytearrayfromFolder();

                        for (int i = 0; i < byteImageList.size(); i++) {
                            uploaddata(byteImageList.get(i), requestidstr.getText().toString().trim(), i);
                        }
                    } else {
                        byteImageList = readbytearrayfromFolder();
                        for (int i = 0; i < byteImageList.size(); i++) {

                            uploaddata(byteImageList.get(i), result.toString(), i);
                        }
                    }
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }

            }
        });

        // The entered request id is not part of this query; it is used only when no booking is
        // found.
        HashMap<String, Object> map = new HashMap<String, Object>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "IsBookingExists");
        map.put("zone", zone.getSelectedItem().toString().trim());
        map.put("locality", locality.getSelectedItem().toString().trim());
        map.put("address", address.getSelectedItem().toString().trim());
        map.put("floor", floor.getSelectedItem().toString().trim());
        map.put("date", selectdate.getText().toString().trim());
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Sends one image with the booking id and form fields, and records the result. The reply text
     * is read as an integer: 1 deletes that photo's file and counts as success, 0 and 2 count as
     * failures, and 2 also shows an invalid request id dialog. Any other number adds nothing to
     * checkupload.
     */
    private void uploaddata(byte[] image, String bookingId, final int index) {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "Uploading data ...", new GetDataCallBack() {
            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    // Integer.valueOf returns an Integer, and comparing it with an int literal
                    // unboxes it, so this is a numeric comparison.
                    if (Integer.valueOf(response.toString()) == 1) {

                        // files holds the .jpg files in the order their bytes were read, so index
                        // names the photo this reply belongs to.
                        Helper.deleteFiles(MainActivity.this, files[index].getAbsolutePath());
                        checkupload.add(true);
                    } else if (Integer.valueOf(response.toString()) == 0) {

                        checkupload.add(false);
                    } else if (Integer.valueOf(response.toString()) == 2) {
                        checkupload.add(false);


                    }
                    if (Integer.valueOf(response.toString()) == 2) {
                        Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), "Request Id is not valid", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    // The outcome dialog is raised on the reply carrying the last index, judged by
                    // whatever checkupload holds at that moment.
                    if (byteImageList.size() - 1 == index) {

                        // On any failure the folder is kept, so a retry re-reads whatever images
                        // remain; clearing checkupload on dismiss makes the next run count from
                        // scratch.
                        if (checkupload.contains(false)) {
                            Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), "Data not upload Retry Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    checkupload.clear();

                                }
                            });
                        } else {
                            // Full success empties both lists, deletes the folder through
                            // Filedelete, returns RESULT_OK to the caller and closes the screen.
                            Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), "Data  uploaded sucessfully", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    checkupload.clear();
                                    byteImageList.clear();
                                    Filedelete task = new Filedelete(MainActivity.this);
                                    task.execute(mkDir);
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }
                            });
                        }

                    }

                } else {
                    // A missing reply counts as a failed image; on the last one the next run
                    // counts from scratch, as the failure dialog's dismiss does.
                    checkupload.add(false);
                    if (byteImageList.size() - 1 == index) {
                        checkupload.clear();
                    }
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        // The map keys, including the "purpuse" spelling, are sent as written, so renaming one
        // changes what the service receives.
        try {

            HashMap<String, Object> map = new HashMap<String, Object>();
            getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "SaveImage");
            map.put("bookingid", bookingId);
            map.put("image", image);
            // For example, latitude 28.6 and longitude 77.2 are sent as "28.6 77.2"; with no fix
            // yet this is "0.0 0.0".
            map.put("coordinates", latitude + " " + longitude);
            // Employee id and DDO number come from stored preferences, not from the form.
            map.put("employeeid", Helper.getStringValuefromPrefs(MainActivity.this, "EmployeeId"));
            map.put("ddono", Helper.getStringValuefromPrefs(MainActivity.this, "DDONO"));
            map.put("purpuse", purpose.getSelectedItem().toString().trim());
            map.put("Zone", zone.getSelectedItem().toString().trim());
            map.put("Locality", locality.getSelectedItem().toString().trim());
            map.put("Address", address.getSelectedItem().toString().trim());
            map.put("Floor", floor.getSelectedItem().toString().trim());
            map.put("EventDate", selectdate.getText().toString().trim());
            getdatafromnetwork.sendData(map);
            getdatafromnetwork.execute();
        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    /**
     * Re-encodes the bitmap as JPEG at quality 70 in memory; the bytes are taken before the stream
     * is closed, and closing a ByteArrayOutputStream has no effect on them.
     */
    public byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] imageInByte = stream.toByteArray();
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageInByte;
    }


    /**
     * Lists only names ending in ".jpg", with case mattering, so a ".JPG" file is not picked up.
     * If the folder does not exist, listFiles returns null, reading files.length throws, the catch
     * logs it and an empty list is returned. An error partway through returns the images read so
     * far, which still line up with files by index.
     */
    private ArrayList<byte[]> readbytearrayfromFolder() {
        ArrayList<byte[]> bytelist = new ArrayList<>();
        try {
            files = mkDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".jpg");
                }
            });

            for (int i = 0; i < files.length; i++) {
                // The field files keeps every path, so the upload callback of image i deletes files[i].
                bytelist.add(getByteArray(Helper.getBitmap(Uri.fromFile(files[i]), MainActivity.this)));

            }
        } catch (Exception e) {
            Helper.printStackTrace(e);
        }
        return bytelist;
    }

    /**
     * Each call creates a new MyLocation, so only the latest one is kept in myloc for
     * onBackPressed to stop.
     */
    private void fetchinglocation() {

        myloc = new MyLocation();
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {
                // A null location leaves the earlier coordinates, or 0.0, in place.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                }
            }
        };
        myloc.getLocation(MainActivity.this, locationResult);
    }

    @Override
    public void onBackPressed() {
        // The listener is removed only on the back key; leaving the screen after an upload or by
        // logout does not reach this code.
        super.onBackPressed();
        if (myloc != null) {
            myloc.removeListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only STARTLOC is handled, and the result code is ignored because checkLocation reads the
        // settings again itself.
        switch (requestCode) {
            case STARTLOC:
                checkLocation();
                break;

            default:
                break;
        }
    }

    /**
     * Runs when the screen opens and on return from the location settings: a non-empty provider list
     * starts the location fetch; otherwise the dialog reopens location settings under STARTLOC, so
     * this check runs again on return.
     */
    private void checkLocation() {
        // The setting holds a comma-separated list of enabled providers; null and an empty string
        // both mean none is enabled.
        String locationProviders = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (locationProviders != null && !locationProviders.isEmpty()) {
            fetchinglocation();
        } else {
            Helper.showErrorAlertDialog(MainActivity.this, getResources()
                    .getString(R.string.error), getResources().getString(
                    R.string.error4), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent startLocation = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(startLocation,
                            STARTLOC);
                }
            });
        }
    }

    /**
     * Returns false if any checked spinner sits on its placeholder (0) or has no selection,
     * or if the date or request id is empty. The request id is required in both modes.
     */
    private boolean validation() {
        // flag only ever goes from true to false, so every check runs and the order of checks does
        // not matter.
        boolean flag = true;
        // INVALID_POSITION covers a spinner with no adapter or no items, such as one whose list
        // request never replied.
        if ((zone.getSelectedItemPosition() == 0) || (zone.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
            flag = false;

        }

        if ((locality.getSelectedItemPosition() == 0) || (locality.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
            flag = false;
        }
        if ((address.getSelectedItemPosition() == 0) || (address.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
            flag = false;
        }
        if ((floor.getSelectedItemPosition() == 0) || (floor.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
            flag = false;
        }

        // Purpose is skipped in history mode because that spinner is hidden and never loaded
        // there.
        if (!checkHistory) {
            if ((purpose.getSelectedItemPosition() == 0) || (purpose.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
                flag = false;
            }
        }

        if ((typeofbooking.getSelectedItemPosition() == 0) || (typeofbooking.getSelectedItemPosition() == AdapterView.INVALID_POSITION)) {
            flag = false;
        }

        // EditText.length() counts the characters of the current text, so any text, even spaces,
        // passes.
        if (selectdate.length() == 0) {
            flag = false;
        }
        if (requestidstr.length() == 0) {
            flag = false;
        }

        return flag;
    }

    /**
     * Requests history for the stored employee and DDO number plus the chosen zone, locality,
     * address, floor and date; the booking type and request id are not sent.
     */
    private void getHistory() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "Loading History ...", new GetDataCallBack() {
            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    // The old "imagedata" file is cleared on every non-null reply, before the
                    // empty-result case is checked.
                    Helper.deleteinternalFiles(MainActivity.this, "imagedata");
                    // This exact text is the reply that means no images, and it gives the
                    // image-not-available dialog instead of opening the history screen.
                    if (response.toString().equals("anyType{}")) {

                        Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.imagenotavailable));
                    } else {
                        // The reply is handed to FileWriter under "imagedata", the name cleared
                        // above and in onCreate, and ViewHistory is then started.
                        FileWriter writer = new FileWriter(MainActivity.this, "imagedata", response.toString(), false);
                        writer.execute();
                        Intent intent = new Intent(MainActivity.this, ViewHistory.class);
                        startActivity(intent);
                    }
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "ViewHistory");
        map.put("EmployeeID", Helper.getStringValuefromPrefs(MainActivity.this, "EmployeeId"));
        map.put("DDONO", Helper.getStringValuefromPrefs(MainActivity.this, "DDONO"));
        map.put("Zone", zone.getSelectedItem().toString().trim());
        map.put("Locality", locality.getSelectedItem().toString().trim());
        map.put("Address", address.getSelectedItem().toString().trim());
        map.put("Floor", floor.getSelectedItem().toString().trim());
        map.put("EventDate", selectdate.getText().toString().trim());
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }

    /**
     * Loads booking types with no parameters; a new adapter puts the spinner back on its prompt,
     * so localities reload only after a new choice.
     */
    private void gettypeofbooking() {
        GetDataFromNetwork getdatafromnetwork = new GetDataFromNetwork(MainActivity.this, 0, "loading booking type...", new GetDataCallBack() {

            @Override
            public void processResponse(Object response) {
                if (response != null) {
                    listbookingtype.clear();
                    listbookingtype.add("Select BookingType");
                    listbookingtype.addAll(Helper.parseData(response.toString()));
                    ArrayAdapter<String> bookingtypeadapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, listbookingtype);
                    bookingtypeadapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                    typeofbooking.setAdapter(bookingtypeadapter);
                } else {
                    Helper.showErrorAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.error1));
                }
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        getdatafromnetwork.setConfig(getString(R.string.url), getString(R.string.webservicename), getString(R.string.namespace), "GetAllBookingTypes");
        getdatafromnetwork.sendData(map);
        getdatafromnetwork.execute();
    }
}
