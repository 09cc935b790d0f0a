package com.veltatix.facilitytracking.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/** Empties the given folders in the background; the folders themselves stay for new photos. */
public class Filedelete extends AsyncTask<File, Void, Void> {

	private Context context;

	public Filedelete(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(File... folders) {
		for (File folder : folders) {
			File[] files = folder.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				Helper.deleteFiles(context, file.getAbsolutePath());
			}
		}
		return null;
	}
}
