// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which is not
// served on Maven Central. A plain stand-in for the push service's registration: register() gives
// this app install its registration token, the same one on every call. A push itself is the
// broadcast com.google.android.c2dm.intent.RECEIVE to the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        SharedPreferences registrations = context.getSharedPreferences("push_registrations", Context.MODE_PRIVATE);
        String key = String.join(",", senderIds);
        String token = registrations.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            registrations.edit().putString(key, token).commit();
        }
        return token;
    }
}
