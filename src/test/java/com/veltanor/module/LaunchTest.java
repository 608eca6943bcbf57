/*
 * Checks the launch path: the registration token the app stores in its "m2comm" preferences must
 * also reach the server under the device's ANDROID_ID. A second test grants only CAMERA and
 * expects the main screen to ask for just the two storage permissions, in that order.
 */
package com.veltanor.module;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import com.veltanor.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void introRegistersForPushAndSendsTheToken() {
        // A known ANDROID_ID lets the test look up the token the server received for this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Activity main = launch("kses2019s");
        String token = main.getSharedPreferences("m2comm", 0).getString("registration_id", null);
        assertNotNull(token);
        assertEquals(token, server.token("kses2019s", "a1b2c3"));
    }

    @Test
    public void mainScreenAsksOnlyForThePermissionsNotGranted() {
        // Only CAMERA is granted, so the request must list exactly the two storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = launch("kses2019s");
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }
}
