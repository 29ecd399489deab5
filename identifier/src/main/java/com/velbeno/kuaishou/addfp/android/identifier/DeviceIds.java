/*
 * Each method reads one raw identifier from the object returned by com.kwad.sdk.e.b.Lg(), wraps it
 * in a new IdEncoder and returns its encoding, passing the caller's isApmCompliant flag through
 * unchanged.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

public class DeviceIds {

    public static String getMacAddress(boolean isApmCompliant) {
        // A fresh IdEncoder is built on every call, so this class keeps no encoder state between
        // calls.
        return new IdEncoder(com.kwad.sdk.e.b.Lg().KW()).encode(isApmCompliant);
    }

    public static String getImei(boolean isApmCompliant) {
        return new IdEncoder(com.kwad.sdk.e.b.Lg().KU()).encode(isApmCompliant);
    }

    public static String getAndroidId(boolean isApmCompliant) {
        return new IdEncoder(com.kwad.sdk.e.b.Lg().KV()).encode(isApmCompliant);
    }

    public static String getOaid2(boolean isApmCompliant) {
        return new IdEncoder(com.kwad.sdk.e.b.Lg().getOaid()).encode(isApmCompliant);
    }

    public static String getIccid(boolean isApmCompliant) {
        return new IdEncoder(com.kwad.sdk.e.b.Lg().getIccId()).encode(isApmCompliant);
    }

}
