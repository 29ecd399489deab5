/*
 * Runs as a plain Java program. main hands Example to JUnitCore so that the Robolectric runner
 * builds an Android application. run() then calls every public EnvProbe and DeviceIds method once
 * against it and prints each result on its own line.
 */
package example;

import android.content.Context;

import com.kuaishou.weapon.envprobe.EnvProbe;
import com.velbeno.kuaishou.addfp.android.identifier.DeviceIds;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host app's part: under Robolectric it takes the Application context and prints what
 * every public call returns, one named line each.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // JUnitCore is used rather than calling run() directly because
        // RuntimeEnvironment.getApplication only works under the Robolectric runner.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 1 when any failure was recorded, including a probe that throws, and 0
        // otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        show("probeWgHook", EnvProbe.probeWgHook(context));
        show("probeNadBuild", EnvProbe.probeNadBuild(context));
        // The probes called here without a context read the relative system folders and system
        // properties only.
        show("probeSystemFiles", EnvProbe.probeSystemFiles());
        show("probeLibHashes", EnvProbe.probeLibHashes());
        show("probeSuFiles", EnvProbe.probeSuFiles());
        show("listSystemLib", EnvProbe.listSystemLib());
        show("listSystemLib64", EnvProbe.listSystemLib64());
        // Under Robolectric this lists the root of the machine running the program, not a device's
        // root.
        show("listDirectory(/)", EnvProbe.listDirectory("/"));
        show("probeTmpFiles", EnvProbe.probeTmpFiles(context));
        show("probeKzbDevice", EnvProbe.probeKzbDevice(context));
        show("probeXbinFiles", EnvProbe.probeXbinFiles(context));
        show("probeGjtoolFiles", EnvProbe.probeGjtoolFiles(context));
        show("probeGmtApp", EnvProbe.probeGmtApp(context));
        show("probeWjmtApp", EnvProbe.probeWjmtApp(context));
        show("probeDdcatApp", EnvProbe.probeDdcatApp(context));
        show("probeMikrom", EnvProbe.probeMikrom(context));
        show("probeFart", EnvProbe.probeFart(context));
        show("probeUnpacker", EnvProbe.probeUnpacker(context));
        show("countToolFiles", EnvProbe.countToolFiles(context));
        show("countNpFiles", EnvProbe.countNpFiles(context));
        show("countLiveToolFiles", EnvProbe.countLiveToolFiles(context));
        show("countAccessibilityHooks", EnvProbe.countAccessibilityHooks(context));
        show("isDarkModeOn", EnvProbe.isDarkModeOn(context));
        show("isNightModeOn", EnvProbe.isNightModeOn(context));
        show("isPowerSaveOn", EnvProbe.isPowerSaveOn(context));
        show("isDoNotDisturbOn", EnvProbe.isDoNotDisturbOn(context));
        show("countNfcStatus", EnvProbe.countNfcStatus(context));
        show("getPlatformSignatureId", EnvProbe.getPlatformSignatureId(context));
        // Each identifier prints twice: with false the value as read, and with true its SHA-1 in
        // hex, so the paired lines show both forms of one value.
        for (boolean isApmCompliant : new boolean[]{false, true}) {
            String flag = "(" + isApmCompliant + ")";
            show("getMacAddress" + flag, DeviceIds.getMacAddress(isApmCompliant));
            show("getImei" + flag, DeviceIds.getImei(isApmCompliant));
            show("getAndroidId" + flag, DeviceIds.getAndroidId(isApmCompliant));
            show("getOaid2" + flag, DeviceIds.getOaid2(isApmCompliant));
            show("getIccid" + flag, DeviceIds.getIccid(isApmCompliant));
        }
    }

    private static void show(String name, Object value) {
        // Concatenation prints a null as null and a JSON object through its toString.
        System.out.println(name + ": " + value);
    }
}
