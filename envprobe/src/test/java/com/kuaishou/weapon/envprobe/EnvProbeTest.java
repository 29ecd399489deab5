/*
 * Robolectric tests that fix the output of each EnvProbe probe and of the helper classes. Each
 * test fakes one condition, then compares the JSON, bitmask or count returned. The condition is a
 * system property through ShadowSystemProperties, a package through the shadow PackageManager,
 * files under the relative system folders, a permission or a setting. Tests share the system
 * folders, so files() clears a folder before filling it. It also stamps each file with TIME, which
 * lets the listing tests predict their minute keys.
 */
package com.kuaishou.weapon.envprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Surefire runs these in target/device, where EnvProbe's relative paths (system/lib, system/lib64,
 * system/framework) resolve, so the tests write only inside the build folder and the temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvProbeTest {

    /** SHA-1 of "abc". */
    private static final String ABC_SHA1 = "A9993E364706816ABA3E25717850C26C9CD0D89D";
    /**
     * This is the modification time of every file that files() makes; the cutoff test shows that
     * probeSystemFiles keeps this time and drops 1500000000000.
     */
    private static final long TIME = 1600000000000L;

    /**
     * A fresh folder per test, removed after it, for files that must not land in the shared system
     * folders.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a package visible to the app's PackageManager, so installed-package probes find it;
     * the signatures are what getPlatformSignatureId reads from the package named android.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Empties dir, then makes each file in it with mtime TIME. */
    private static File files(File dir, String... names) throws Exception {
        // listFiles is null before the folder exists, which the loop guard covers; only plain
        // files are deleted, and those are all that files() ever makes.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.mkdirs();
        for (String name : names) {
            File f = new File(dir, name);
            f.createNewFile();
            // Every created file gets the same mtime, so two files always share one minute in a
            // listing.
            f.setLastModified(TIME);
        }
        return dir;
    }

    @Test
    public void probeWgHookFlagsSetWgProperty() {
        ShadowSystemProperties.override("wg.cust.config.phone.imei", "860000000000000");
        // The property's value does not reach the output: a set property shows as imei with 1.
        assertEquals("{\"imei\":1}", EnvProbe.probeWgHook(app).toString());
    }

    @Test
    public void probeNadBuildFlagsPropertyAndPackage() throws Exception {
        ShadowSystemProperties.override("ro.nad.version", "1.0");
        install("org.nad.ota");
        JSONObject json = EnvProbe.probeNadBuild(app);
        assertEquals(1, json.getInt("version"));
        assertEquals(1, json.getInt("org.nad.ota"));
        // Two keys means the probe reports nothing beyond the property and the package.
        assertEquals(2, json.length());
    }

    @Test
    public void probeSystemFilesKeepsOnlyFilesAfterTheCutoff() throws Exception {
        File dir = files(new File("system/framework"), "new.jar", "old.jar");
        // Backdated after files() so that only old.jar falls before the probe's cutoff.
        new File(dir, "old.jar").setLastModified(1500000000000L);
        JSONObject framework = EnvProbe.probeSystemFiles().getJSONObject("framework");
        assertEquals(TIME, framework.getLong("new.jar"));
        assertFalse(framework.has("old.jar"));
    }

    @Test
    public void probeLibHashesChoosesWordSizeFromAbiList() throws Exception {
        // With no abilist override the key 64 is 0; a list that contains arm64-v8a turns it to 1.
        assertEquals(0, EnvProbe.probeLibHashes().getInt("64"));
        ShadowSystemProperties.override("ro.product.cpu.abilist", "arm64-v8a,armeabi-v7a");
        assertEquals(1, EnvProbe.probeLibHashes().getInt("64"));
    }

    @Test
    public void fileHasherGivesUpperHexSha1OrNullWhenUnreadable() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(ABC_SHA1, FileHasher.hash(f));
        // A directory cannot be opened as a stream, so hash gives null for it.
        assertNull(FileHasher.hash(tmp.newFolder()));
    }

    @Test
    public void probeSuFilesSetsPropertyBitByPositionAndLeavesZeroMaskOut() throws Exception {
        ShadowSystemProperties.override("init.svc.su_daemon", "running");
        // Only the running su_daemon property is set, and it shows as bit 2, value 4, under p; no
        // other key appears because a mask of 0 is left out.
        assertEquals("{\"p\":4}", EnvProbe.probeSuFiles().toString());
    }

    @Test
    public void listingsReadLsLOutput() throws Exception {
        // The expected key is TIME formatted to the minute, the precision the listings keep.
        String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(TIME));
        files(new File("system/lib"), "liba.so", "libb.so");
        files(new File("system/lib64"), "liba.so", "libb.so");
        // A temp folder with the same two-file layout tests listDirectory on an arbitrary path.
        File dir = files(tmp.newFolder(), "x", "y");
        // Minute-keyed: of two files in the same minute only the first listed is kept.
        assertEquals("{\"" + minute + "\":\"liba.so\"}", EnvProbe.listSystemLib().toString());
        assertEquals("{\"" + minute + "\":\"x\"}", EnvProbe.listDirectory(dir.getPath()).toString());
        // Name-keyed: both are kept.
        JSONObject lib64 = EnvProbe.listSystemLib64();
        assertEquals(minute, lib64.getString("liba.so"));
        assertEquals(minute, lib64.getString("libb.so"));
    }

    @Test
    public void fileAndPackageProbesReportInstalledPackagesAndLib64Listing() throws Exception {
        files(new File("system/lib64"), "libc.so");
        install("com.android.protencent");
        install("dev.doujin168.rtmp");
        install("im.token.app");
        // All three packages are installed, yet each probe reports only its own one.
        assertEquals("{\"com.android.protencent\":1}", EnvProbe.probeTmpFiles(app).toString());
        assertEquals("{\"dev.doujin168.rtmp\":1}", EnvProbe.probeKzbDevice(app).toString());
        assertEquals("{\"im.token.app\":1}", EnvProbe.probeGjtoolFiles(app).toString());
        // probeXbinFiles carries the system/lib64 listing under p, as the presence of libc.so
        // shows.
        assertTrue(EnvProbe.probeXbinFiles(app).getJSONObject("p").has("libc.so"));
    }

    @Test
    public void appProbesReportInstalledPackages() {
        install("com.gmt.app");
        install("com.wjmt.app");
        install("com.android.ddcat");
        assertEquals("{\"com.gmt.app\":1}", EnvProbe.probeGmtApp(app).toString());
        assertEquals("{\"com.wjmt.app\":1}", EnvProbe.probeWjmtApp(app).toString());
        assertEquals("{\"com.android.ddcat\":1}", EnvProbe.probeDdcatApp(app).toString());
    }

    @Test
    public void probeMikromFlagsDebuggableApp() {
        assertEquals("{}", EnvProbe.probeMikrom(app).toString());
        // Setting FLAG_DEBUGGABLE on the app's own ApplicationInfo is what makes d appear.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("{\"d\":1}", EnvProbe.probeMikrom(app).toString());
    }

    @Test
    public void probeFartAndUnpackerFindNothingOnACleanDevice() {
        // Storage permission is granted so both probes actually look; an empty object means none
        // of their markers exist.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("{}", EnvProbe.probeFart(app).toString());
        assertEquals("{}", EnvProbe.probeUnpacker(app).toString());
    }

    @Test
    public void countNpFilesNeedsPermissionAndSetsBitsByPosition() {
        File np = new File(Environment.getExternalStorageDirectory(), "NP");
        new File(np, "keys").mkdirs();
        new File(np, "vmp").mkdirs();
        // Both folders exist, but without READ_EXTERNAL_STORAGE the count stays 0.
        assertEquals(0, EnvProbe.countNpFiles(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // keys and vmp sit at positions 1 and 4 of the checked list, giving 2 | 16 = 18; the two
        // tool counts stay 0 because NP folders are not their markers.
        assertEquals(2 | 16, EnvProbe.countNpFiles(app));
        assertEquals(0, EnvProbe.countToolFiles(app));
        assertEquals(0, EnvProbe.countLiveToolFiles(app));
    }

    @Test
    public void countAccessibilityHooksCountsInstalledThenEnabled() {
        AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        assertEquals(0, EnvProbe.countAccessibilityHooks(app));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.hamibot.hamibot";
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        shadowOf(am).setInstalledAccessibilityServiceList(Collections.singletonList(info));
        shadowOf(am).setEnabled(false);
        // One matching installed service gives 1; the manager being enabled adds 1, giving 2.
        assertEquals(1, EnvProbe.countAccessibilityHooks(app));
        shadowOf(am).setEnabled(true);
        assertEquals(2, EnvProbe.countAccessibilityHooks(app));
    }

    @Test
    public void modeFlagsFollowConfigurationSettingsAndPowerManager() {
        assertFalse(EnvProbe.isDarkModeOn(app));
        assertFalse(EnvProbe.isNightModeOn(app));
        assertFalse(EnvProbe.isPowerSaveOn(app));
        assertFalse(EnvProbe.isDoNotDisturbOn(app));
        // All four sources change before any assertion: the night qualifier, the eye-protect
        // setting, power save mode and zen_mode. Each flag then reads true.
        RuntimeEnvironment.setQualifiers("+night");
        Settings.System.putInt(app.getContentResolver(), "color_eyeprotect_enable", 1);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        assertTrue(EnvProbe.isDarkModeOn(app));
        assertTrue(EnvProbe.isNightModeOn(app));
        assertTrue(EnvProbe.isPowerSaveOn(app));
        assertTrue(EnvProbe.isDoNotDisturbOn(app));
    }

    @Test
    public void countNfcStatusCountsFeatureThenEnabled() {
        assertEquals(0, EnvProbe.countNfcStatus(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The feature alone counts 1; an enabled adapter adds 1, giving 2.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        assertEquals(1, EnvProbe.countNfcStatus(app));
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        assertEquals(2, EnvProbe.countNfcStatus(app));
    }

    @Test
    public void getPlatformSignatureIdReturnsUnknownDigest() {
        install("android", new Signature("abc".getBytes(StandardCharsets.UTF_8)));
        // The id is the SHA-1 of the signature bytes of package android, in the same upper-case
        // hex form that FileHasher gives.
        assertEquals(ABC_SHA1, EnvProbe.getPlatformSignatureId(app));
    }
}
