package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers for push in the background and keeps the token in prefs "m2comm", key "registration_id".
 */
public class Gcm {
	Activity activity;

	public Gcm(Activity activity) {
		this.activity = activity;
	}

	public void ConnectGCM() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String token = GoogleCloudMessaging.getInstance(activity).register(activity.getPackageName());
					SharedPreferences.Editor editor = activity.getSharedPreferences("m2comm", Context.MODE_PRIVATE).edit();
					editor.putString("registration_id", token);
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
