/*
 * Tests that DeviceIds getters return a faked value raw with false and as its SHA-1 with true, and
 * that IdEncoder turns null or empty into empty under either flag.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    /** SHA-1 of "abc". */
    private static final String ABC_SHA1 = "A9993E364706816ABA3E25717850C26C9CD0D89D";

    @Test
    public void gettersReturnTheValueOrItsDigestByFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID written through the app's resolver is what getAndroidId then reads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", DeviceIds.getAndroidId(false));
        assertEquals(ABC_SHA1, DeviceIds.getAndroidId(true));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("abc");
        // READ_PHONE_STATE is granted so that reading the faked IMEI is permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("abc", DeviceIds.getImei(false));
        assertEquals(ABC_SHA1, DeviceIds.getImei(true));
    }

    @Test
    public void missingOrEmptyValueEncodesToEmpty() {
        assertEquals("", new IdEncoder(null).encode(true));
        // Even with false, a null value gives empty, never null.
        assertEquals("", new IdEncoder(null).encode(false));
        assertEquals("", new IdEncoder("").encode(true));
    }
}
