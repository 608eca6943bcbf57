package com.veltanor.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks at run time for the permissions the screens need (scanner camera, photo album and downloads)
 * that are not granted yet.
 */
public class Check {
	Activity activity;
	String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public Check(Activity activity) {
		this.activity = activity;
	}

	public void PermissionCheck() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (missing.size() > 0)
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
	}
}
