/*
 * Holds one identifier and decides what the caller gets: empty for nothing, the raw value, or its
 * upper-case SHA-1 hex.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Encodes one identifier for the caller. An APM-compliant caller gets the identifier's SHA-1, so the
 * identifier itself does not leave the device.
 */
class IdEncoder {

    private final String value;

    IdEncoder(String value) {
        this.value = value;
    }

    /**
     * "" for a null or empty value; when isApmCompliant, the value's SHA-1 as 40 upper-case hex
     * characters; otherwise the value unchanged.
     */
    String encode(boolean isApmCompliant) {
        // The empty check comes before the flag, so null or empty never yields a digest, whichever
        // flag is passed.
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (!isApmCompliant) {
            return value;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("sha1");
            StringBuilder sb = new StringBuilder();
            // UTF-8 fixes the hashed bytes, so "abc" gives the same 40 characters on every device,
            // the digest the tests pin.
            for (byte b : digest.digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        // Never hand the raw identifier to a compliant caller.
        return "";
    }
}
