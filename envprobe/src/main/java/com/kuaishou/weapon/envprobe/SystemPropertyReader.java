/*
 * Singleton reader of system properties that turns every failure into an empty string, including
 * running off Android, where the class is absent.
 */
package com.kuaishou.weapon.envprobe;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden from the SDK, so its
 * get(String) is reached by reflection.
 */
class SystemPropertyReader {

    private static final SystemPropertyReader INSTANCE = new SystemPropertyReader();

    private SystemPropertyReader() {
    }

    static SystemPropertyReader getInstance() {
        return INSTANCE;
    }

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    String get(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getMethod("get", String.class);
            // The receiver is null because SystemProperties.get is static, and the cast holds
            // since get(String) returns a String.
            Object val = m.invoke(null, key);
            if (val != null) {
                return (String) val;
            }
        } catch (Exception e) {
        }
        return "";
    }
}
