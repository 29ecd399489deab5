/*
 * Stand-in for the outside class com.kwad.sdk.e.b, which the app that uses this library brings and
 * which no package registry serves. It holds only the members that DeviceIds calls, and reads each
 * value from Android itself, through the running app's context: the Wi-Fi MAC address, the IMEI,
 * ANDROID_ID, the secure setting "oaid" (Android has no platform call for the OAID) and the SIM
 * serial number. A value that can't be read, such as one without its permission, is null.
 */
package com.kwad.sdk.e;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class b {

    private static final b INSTANCE = new b();

    public static b Lg() {
        return INSTANCE;
    }

    /** The running app, from ActivityThread.currentApplication(), which the SDK hides. */
    private static Context context() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }

    private static TelephonyManager telephony() throws Exception {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String secureSetting(String name) {
        try {
            return Settings.Secure.getString(context().getContentResolver(), name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address. */
    public String KW() {
        try {
            WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IMEI. */
    public String KU() {
        try {
            return telephony().getImei();
        } catch (Exception e) {
            return null;
        }
    }

    /** ANDROID_ID. */
    public String KV() {
        return secureSetting(Settings.Secure.ANDROID_ID);
    }

    public String getOaid() {
        return secureSetting("oaid");
    }

    /** The SIM serial number. */
    public String getIccId() {
        try {
            return telephony().getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }
}
