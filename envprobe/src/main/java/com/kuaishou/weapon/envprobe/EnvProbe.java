/*
 * Collects Android device-environment evidence through independent static probes. Each probe reads
 * system properties, file existence, installed packages, reflection lookups, settings or shell
 * output, and returns a JSONObject of flags, bitmasks or maps, or a plain int or boolean. Probes
 * share no mutable state; the only shared value is the CUTOFF_TIME constant used by the file-time
 * scan. Almost every exception is swallowed, so a failing check leaves its key absent and callers
 * receive a partial or empty result rather than an error.
 */
package com.kuaishou.weapon.envprobe;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 环境信息证据收集器。
 * 
 * 各 probe* 方法把检测结果（多为 0/1 标志位或位掩码）写入 JSON 返回。
 */
public class EnvProbe {

    /**
     * Millisecond epoch threshold compared against File.lastModified() in collectRecentFiles; only
     * files modified strictly after it are reported.
     */
    private static final long CUTOFF_TIME = 1577808000000L;

    /**
     * 检测 WG/Hook 相关痕迹：
     * 读取 wg.cust.* 属性、检查 /dev/wgzs，
     * 并反射检查 ApplicationPackageManager / PackageManager 上的 Hook 方法
     */
    public static JSONObject probeWgHook(Context context) {
        // The three checks below write into this one object and each catches its own exceptions,
        // so a failure in one keeps keys already written and still lets the later checks run. An
        // empty result means nothing matched or every lookup failed.
        JSONObject json = new JSONObject();
        try {
            checkWgConfig(json);
            checkWgDevice(json);
            checkPmsHook(json);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * A property counts as present only when it reads as non-empty; absent or empty properties add
     * no key, so the JSON holds positive hits only.
     */
    private static void checkWgConfig(JSONObject json) {
        // 企业配置属性
        String[] wgProps = new String[]{
                "wg.cust.config.pkg.name",
                "wg.cust.config.phone.imei",
                "wg.cust.config.phone.mac",
                "wg.cust.config.phone.bootid",
                "wg.cust.reLocation_uids",
                "wg.cust.destUids"
        };

        // One try wraps the whole loop, so an exception while reading one property stops the
        // checks of all properties after it.
        try {
            for (int i = 0; i < wgProps.length; i++) {
                String val = SystemPropertyReader.getInstance().get(wgProps[i]);
                // The key is the text after the last dot, e.g. wg.cust.config.phone.imei becomes
                // imei and wg.cust.reLocation_uids becomes reLocation_uids; two properties ending
                // in the same segment would share one key.
                String key = wgProps[i].substring(wgProps[i].lastIndexOf('.') + 1);
                if (!TextUtils.isEmpty(val)) {
                    json.put(key, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keys are positional: the path at index 0 is reported as f0. Appending a path gives it the
     * next index, while reordering the array changes which key means which path.
     */
    private static void checkWgDevice(JSONObject json) {
        // WG 虚拟设备 /dev/wgzs
        String[] wgDevices = new String[]{
                "/dev/wgzs"
        };
        try {
            for (int i = 0; i < wgDevices.length; i++) {
                File f = new File(wgDevices[i]);
                String key = "f" + i;
                if (f.exists()) {
                    json.put(key, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each lookup uses getDeclaredMethod, which matches only methods declared directly on that
     * class and not inherited ones. A missing method throws and is swallowed, so its key is simply
     * absent. The three probes sit in separate try blocks so one failure does not skip the others.
     */
    private static void checkPmsHook(JSONObject json) {
        // 使用反射检测 PackageManager 相关 Hook 方法
        try {
            // This framework class is not public API, so Class.forName can fail; the outer catch
            // then skips only this one probe.
            Class<?> cls = Class.forName("android.app.ApplicationPackageManager");
            try {
                // 尝试获取可能存在的 Hook 方法
                cls.getDeclaredMethod("getPmsHookData");
                json.put("hd", 1);  // hook data
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {
            Class<?> pm = PackageManager.class;
            try {
                pm.getDeclaredMethod("setHookSystemSharedLibraryNames", String[].class);
                // getDeclaredMethod needs the exact parameter types; a same-named method with a
                // different signature is not matched.
                json.put("ln", 1);  // lib names
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {
            Class<?> pm = PackageManager.class;
            try {
                pm.getDeclaredMethod("switchUidForDestPkg", List.class);
                json.put("dp", 1);  // dest pkg
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检测 NAD 构建特征
     * 匹配 ro.nad.* 属性、/data/adbroot、/system/etc/init/nad-* 文件、
     * com.nusantara.* / org.nusantara.* / org.nad.* 包名、adbroot_service
     */
    public static JSONObject probeNadBuild(Context context) {
        // The four checks share one object and run in this order. checkNadPackages catches only
        // NameNotFoundException and JSONException, so a runtime exception thrown there reaches
        // this catch, and checkAdbRootService after it does not run.
        JSONObject json = new JSONObject();
        try {
            checkNadProps(json);
            checkAdbRootFile(json);
            checkNadPackages(context, json);
            checkAdbRootService(json);
        } catch (Exception e) {
        }
        return json;
    }

    private static void checkNadProps(JSONObject json) {
        String[] nadProps = new String[]{
                "ro.nad.build.date",
                "ro.nad.build.type",
                "ro.nad.build.version",
                "ro.nad.build_codename",
                "ro.nad.device",
                "ro.nad.fingerprint",
                "ro.nad.ota.version_code",
                "ro.nad.version"
        };

        try {
            for (int i = 0; i < nadProps.length; i++) {
                String val = SystemPropertyReader.getInstance().get(nadProps[i]);
                // Same key scheme as checkWgConfig: ro.nad.build.date gives date, but
                // ro.nad.build_codename gives build_codename, because only dots separate segments.
                String key = nadProps[i].substring(nadProps[i].lastIndexOf('.') + 1);
                if (!TextUtils.isEmpty(val)) {
                    json.put(key, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void checkAdbRootFile(JSONObject json) {
        String[] adbRootFiles = new String[]{
                "/data/adbroot"
        };

        // The fixed paths are reported as f0, f1 and so on; the directory scan below reports
        // matches under their own file names.
        try {
            for (int i = 0; i < adbRootFiles.length; i++) {
                File f = new File(adbRootFiles[i]);
                String key = "f" + i;
                if (f.exists()) {
                    json.put(key, 1);
                }
            }

            File initDir = new File("/system/etc/init");
            // File.list() returns null when the directory is missing or unreadable, which the null
            // check below handles by recording nothing.
            String[] files = initDir.list();
            int maxCount = 10;

            if (files != null) {
                for (String fileName : files) {
                    if (fileName.startsWith("nad-")) {
                        // maxCount is compared before it is decremented, so matches one to ten see
                        // values 10 down to 1 and are recorded, and the eleventh sees 0 and
                        // breaks. Names without the nad- prefix do not use up the budget.
                        if (maxCount-- <= 0) {
                            break;
                        }
                        // Keys here are the raw file names, so they cannot collide with the
                        // f-prefixed keys written above unless a file is named like f0.
                        json.put(fileName, 1);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Installation is detected through getApplicationInfo throwing NameNotFoundException. Each
     * package has its own try, so a missing one does not stop the rest, and the key is the full
     * package name.
     */
    private static void checkNadPackages(Context context, JSONObject json) {
        String[] nadPkgs = new String[]{
                "com.nusantara.NusantaraPapers",  // com.nusantara.*
                "org.nusantara.project.parts",  // org.nusantara.*
                "org.nad.ota"     // org.nad.*
        };

        // This call is outside the per-package try, so a failure here propagates to the caller.
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < nadPkgs.length; i++) {
            try {
                pm.getApplicationInfo(nadPkgs[i], 0);
                json.put(nadPkgs[i], 1);
            } catch (PackageManager.NameNotFoundException | org.json.JSONException e) {
            }
        }
    }

    /**
     * Runs the shell command service list and scans its stdout line by line for the substring
     * adbroot_service. The first hit sets the flag and ends the scan. Catching Throwable means any
     * failure to start the process or read its output leaves the key absent.
     */
    private static void checkAdbRootService(JSONObject json) {
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            Process process = Runtime.getRuntime().exec("service list");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lineNumberReader = new LineNumberReader(inputStreamReader);

            String line = "";

            while (line != null) {
                line = lineNumberReader.readLine();
                if (line.indexOf("adbroot_service") != -1) {
                    json.put("adbroot_service", 1);
                    break;
                }
            }
        } catch (Throwable t) {
        } finally {
            try {
                // Closing the InputStreamReader also closes the process stream under it; the
                // LineNumberReader close that follows is guarded separately, so an error in one
                // close does not skip the other.
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Throwable t) {
            }
            try {
                if (lineNumberReader != null) {
                    lineNumberReader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 检测系统文件修改时间
     * 检查 lib/lib64/bin/framework/selinux/permission/security/cacerts/init
     * 等目录中修改时间晚于 CUTOFF_TIME 的系统文件
     */
    public static JSONObject probeSystemFiles() {
        // Each group below goes to collectRecentFiles on its own, so every group gets its own
        // 20-entry cap, and only groups with at least one recent file appear in the result under
        // their group key.
        String[] libPaths = {
                "/system/lib64",
                "/system/lib",
                "/vendor/lib64",
                "/vendor/lib"
        };

        String[] binPaths = {
                "/system/bin",
                "/system/xbin",
                "/vendor/bin"
        };

        String[] frameworkPaths = {
                "system/framework"
        };

        String[] selinuxPaths = {
                "/system/etc/selinux",
                "/vendor/etc/selinux",
                "/product/etc/selinux",
                "/odm/etc/selinux"
        };

        String[] permissionPaths = {
                "/system/etc/permissions",
                "/vendor/etc/permissions"
        };

        String[] certPaths = {
                "/system/etc/security/cacerts"
        };

        String[] initPaths = {
                "/system/etc/init",
                "/system_ext/etc/init",
                "/vendor/etc/init",
                "/product/etc/init"
        };

        // Group keys are added in this order; an exception part way through keeps the groups
        // already added.
        JSONObject json = new JSONObject();
        try {
            JSONObject lib = collectRecentFiles(libPaths);
            if (lib != null && lib.length() > 0) json.put("lib", lib);

            JSONObject bin = collectRecentFiles(binPaths);
            if (bin != null && bin.length() > 0) json.put("bin", bin);

            JSONObject framework = collectRecentFiles(frameworkPaths);
            if (framework != null && framework.length() > 0) json.put("framework", framework);

            JSONObject selinux = collectRecentFiles(selinuxPaths);
            if (selinux != null && selinux.length() > 0) json.put("selinux", selinux);

            JSONObject perm = collectRecentFiles(permissionPaths);
            if (perm != null && perm.length() > 0) json.put("permission", perm);

            JSONObject cert = collectRecentFiles(certPaths);
            if (cert != null && cert.length() > 0) json.put("cert", cert);

            JSONObject init = collectRecentFiles(initPaths);
            if (init != null && init.length() > 0) json.put("init", init);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Non-recursive scan: lists each directory in order and maps file name to lastModified
     * milliseconds for entries newer than CUTOFF_TIME. The 20-entry budget is shared by all paths
     * in one call. For example, 15 recent files in /system/lib64 and 8 in /vendor/lib64 yield all
     * 15 plus the first 5 listed from the second directory. A name found in two directories is
     * stored once, with the later value, yet it uses up the budget twice.
     */
    private static JSONObject collectRecentFiles(String[] paths) {
        int maxFiles = 20;
        JSONObject res = new JSONObject();
        try {
            for (String p : paths) {
                File dir = new File(p);
                // listFiles returns null for a missing or unreadable directory, and that path is
                // skipped.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // lastModified returns 0 for a file that cannot be read, so such files
                        // never pass the cutoff.
                        long mtime = f.lastModified();
                        if (mtime > CUTOFF_TIME) {
                            res.put(f.getName(), mtime);
                            maxFiles--;
                            if (maxFiles <= 0) {
                                break;
                            }
                        }
                    }
                }
                // The inner break only leaves the file loop. Without this second check, each
                // remaining directory would still record its first recent file before the inner
                // check stopped it again.
                if (maxFiles <= 0) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 检查无障碍服务状态
     * 在已安装无障碍服务列表中查找 com.hamibot.hamibot：
     * 未找到返回 0；找到返回 1；找到且无障碍功能已开启返回 2。
     */
    public static int countAccessibilityHooks(Context context) {
        // Returns 0 when no installed accessibility service belongs to the listed package, 1 when
        // one does, and 2 when one does and AccessibilityManager.isEnabled() is true. isEnabled()
        // reports whether accessibility as a whole is on, not whether this particular service is
        // enabled. Any exception leaves the value reached so far.
        final String hamibot = "com.hamibot.hamibot";
        int count = 0;
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Only the first matching service decides the result, because of the break below.
            List<AccessibilityServiceInfo> services = am.getInstalledAccessibilityServiceList();
            for (AccessibilityServiceInfo asi : services) {
                if (hamibot.equals(asi.getResolveInfo().serviceInfo.packageName)) {
                    count = 1;
                    if (am.isEnabled()) {
                        count = 2;
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 检测暗色模式开关状态。
     * 通过 Resources.getConfiguration().uiMode 判断系统暗色模式是否开启。
     */
    public static boolean isDarkModeOn(Context context) {
        try {
            int uiMode = context.getResources().getConfiguration().uiMode;
            // The mask isolates the night bits of uiMode, so the UI-type bits do not affect the
            // test; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give false.
            return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 检测夜览模式开关状态。
     * 检查系统设置项 night_display_activated / screen_paper_mode_enabled / color_eyeprotect_enable。
     */
    public static boolean isNightModeOn(Context context) {
        try {
            // The three settings are read in order and the first one equal to 1 returns true. An
            // unset setting defaults to 0, and any value other than exactly 1 counts as off.
            int nightDisplayActivated = Settings.Secure.getInt(context.getContentResolver(), "night_display_activated", 0);
            if (nightDisplayActivated == 1) return true;

            int paperModeEnabled = Settings.System.getInt(context.getContentResolver(), "screen_paper_mode_enabled", 0);
            if (paperModeEnabled == 1) return true;

            int colorEyeProtect = Settings.System.getInt(context.getContentResolver(), "color_eyeprotect_enable", 0);
            return (colorEyeProtect == 1);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 检测省电模式开关状态。
     * 通过 PowerManager.isPowerSaveMode() 和系统设置项判断省电模式是否开启。
     */
    public static boolean isPowerSaveOn(Context context) {
        try {
            // isPowerSaveMode exists from API 21, so older devices go straight to the
            // settings-based checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm.isPowerSaveMode()) {
                    return true;
                }
            }

            // These setting names are vendor-specific; each read defaults to 0 when the key does
            // not exist, so on devices without them these checks report off.
            int powerSaveMode = Settings.System.getInt(context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);

            int hyperPowerMode = Settings.System.getInt(context.getContentResolver(), "power_supersave_mode_open", 0);
            if (powerSaveMode == 1 || hyperPowerMode == 1) {
                return true;
            }

            int samsungSmartEnable = Settings.System.getInt(context.getContentResolver(), "is_smart_enable", 0);
            return (samsungSmartEnable == 1);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 检测勿扰模式开关状态。
     * 通过 Settings.Global 中的 zen_mode 值判断勿扰模式是否开启。
     */
    public static boolean isDoNotDisturbOn(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Any zen_mode above 0 counts as on, so every non-off level gives true; below API
                // 17 the method returns false without reading anything.
                return Settings.Global.getInt(context.getContentResolver(), "zen_mode", 0) > 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 检测临时文件/目录
     * 匹配 /data/local/tmp 下的 lmi、jz.pl、taskstatus.pl、tmptaskcommand.pl、
     * assets、assets/raw/libautojs.so、targetApkPackagename
     * 以及 com.android.protencent / com.android.xqqnews 包名
     */
    public static JSONObject probeTmpFiles(Context context) {
        JSONObject json = new JSONObject();
        try {
            String[] localTmpFiles = new String[]{
                    "/data/local/tmp/lmi",
                    "/data/local/tmp/jz.pl",
                    "/data/local/tmp/taskstatus.pl",
                    "/data/local/tmp/tmptaskcommand.pl",
                    "/data/local/tmp/assets",
                    "/data/local/tmp/assets/raw/libautojs.so",
                    "/data/local/tmp/targetApkPackagename"
            };

            // Bit i is set when localTmpFiles[i] exists. Because libautojs.so sits inside the
            // assets directory, its presence also sets the assets bit: 16 + 32 = 48. Reordering
            // the array changes what each bit means.
            int mask = 0;
            try {
                for (int i = 0; i < localTmpFiles.length; i++) {
                    if (new File(localTmpFiles[i]).exists()) {
                        mask |= (1 << i);
                    }
                }
            } catch (Exception e) {
            }
            // A zero mask is not stored, so the key f appears only when at least one path exists.
            if (mask > 0) {
                json.put("f", mask);
            }

            // Runs after f is written, so a failure in the package check keeps the file mask.
            checkProtencentPackages(context, json);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Same detection scheme as checkNadPackages: each installed package is written under its full
     * name with value 1.
     */
    private static void checkProtencentPackages(Context context, JSONObject json) {
        String[] protencentPkgs = new String[]{
                "com.android.protencent",
                "com.android.xqqnews"
        };

        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < protencentPkgs.length; i++) {
            try {
                pm.getApplicationInfo(protencentPkgs[i], 0);
                json.put(protencentPkgs[i], 1);
            } catch (PackageManager.NameNotFoundException | org.json.JSONException e) {
            }
        }
    }

    /**
     * 检测 KZB 设备
     * 检查 /sdcard/kzb_device.txt 和 dev.doujin168.rtmp.*
     */
    public static JSONObject probeKzbDevice(Context context) {
        JSONObject json = new JSONObject();
        try {
            String[] kzbFiles = new String[]{
                    "/sdcard/kzb_device.txt"
            };

            // With one path the mask can only be 1, written under f, or absent.
            int mask = 0;
            try {
                for (int i = 0; i < kzbFiles.length; i++) {
                    if (new File(kzbFiles[i]).exists()) {
                        mask |= (1 << i);
                    }
                }
            } catch (Exception e) {
            }
            if (mask > 0) {
                json.put("f", mask);
            }

            String[] kzbPkgs = new String[]{
                    "dev.doujin168.rtmp.leaf",
                    "dev.doujin168.rtmp",
                    "dev.doujin168.rtmp.old"
            };

            // Runs inside the outer try, so an exception from getPackageManager skips every
            // package check but keeps any f already written.
            PackageManager pm = context.getPackageManager();
            for (int i = 0; i < kzbPkgs.length; i++) {
                try {
                    pm.getApplicationInfo(kzbPkgs[i], 0);
                    json.put(kzbPkgs[i], 1);
                } catch (PackageManager.NameNotFoundException | org.json.JSONException e) {
                }
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 检测 XBIN 相关文件
     * 检查 /system/xbin/diag_vm8u_date、patches_mu8v_oemlogo，
     * 并附带 system/lib64 的目录列表
     */
    public static JSONObject probeXbinFiles(Context context) {
        JSONObject json = new JSONObject();
        try {
            String[] xbinFiles = new String[]{
                    "/system/xbin/diag_vm8u_date",
                    "/system/xbin/patches_mu8v_oemlogo"
            };

            // Bits 1 and 2 stand for the two xbin paths in array order, so f ranges from 1 to 3
            // when present.
            int mask = 0;
            try {
                for (int i = 0; i < xbinFiles.length; i++) {
                    if (new File(xbinFiles[i]).exists()) {
                        mask |= (1 << i);
                    }
                }
            } catch (Exception e) {
            }
            if (mask > 0) {
                json.put("f", mask);
            }

            // listSystemLib64 returns null when the shell listing fails, which the null check
            // handles; its name-to-time map is stored under p only when non-empty.
            JSONObject syslib64 = listSystemLib64();
            if (syslib64 != null && syslib64.length() > 0) {
                json.put("p", syslib64);
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 检测 GJ 工具相关文件/包名
     * 匹配 /system/app/Gjtool、/sdcard/Alelfs、/sdcard/Alarms、
     * /system/priv-app/MiService 以及 im.token.app 包名
     */
    public static JSONObject probeGjtoolFiles(Context context) {
        JSONObject json = new JSONObject();
        try {
            String[] gjtoolFiles = new String[]{
                    "/system/app/Gjtool/Gjtool.apk",
                    "/system/app/Gjtool/lib/arm/libelf.so",
                    "/sdcard/Alelfs/APP安装包",
                    "/sdcard/Alarms/applist",
                    "/sdcard/Alarms/applist/packages.xml",
                    "/sdcard/Alarms/Apkdocument",
                    "/system/priv-app/MiService/MiService.xapk"
            };

            // Seven paths give f values from 1 to 127. Because packages.xml lives in the applist
            // directory, its presence also sets bit 3: Gjtool.apk plus packages.xml gives 1 + 8 +
            // 16 = 25.
            int mask = 0;
            try {
                for (int i = 0; i < gjtoolFiles.length; i++) {
                    if (new File(gjtoolFiles[i]).exists()) {
                        mask |= (1 << i);
                    }
                }
            } catch (Exception e) {
            }
            if (mask > 0) {
                json.put("f", mask);
            }

            // Called after f is stored, so its own failures do not remove the mask.
            checkTokenPackage(context, json);
        } catch (Exception e) {
        }
        return json;
    }

    private static void checkTokenPackage(Context context, JSONObject json) {
        String[] tokenPkgs = new String[]{
                "im.token.app"

        };

        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < tokenPkgs.length; i++) {
            try {
                pm.getApplicationInfo(tokenPkgs[i], 0);
                json.put(tokenPkgs[i], 1);
            } catch (PackageManager.NameNotFoundException | org.json.JSONException e) {
            }
        }
    }

    /**
     * 检测 NFC 支持及状态
     * 无 NFC 返回 0；有 NFC 返回 1；NFC 已开启返回 2
     */
    public static int countNfcStatus(Context context) {
        // Returns 0 without the NFC system feature, 1 with it, and 2 when the default adapter is
        // enabled. If getDefaultAdapter returns null, the NullPointerException is caught and the
        // count stays 1.
        int count = 0;
        try {
            PackageManager pm = context.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) return 0;
            count++;

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter.isEnabled()) count++;
        } catch (Exception e) {
        }
        return count;
    }


    /**
     * 计算关键系统库/框架文件的摘要
     * 根据 ro.product.cpu.abilist 判断 64 位，对 libc.so、libart.so、
     * boot-framework.oat（或 framework.jar）等文件计算摘要
     */
    public static JSONObject probeLibHashes() {
        // Paths are chosen by bitness from the ABI list and hashed with FileHasher. The result
        // holds key 64 (1 or 0) plus one entry per existing file, keyed by its base name. Both
        // libart.so paths share one key, so when both exist the /apex entry, hashed later,
        // overwrites the /system one.
        String[] libPaths64 = {
                "/system/lib64/libc.so",
                "/system/lib64/libandroid_runtime.so",
                "/system/lib64/libart.so",
                "/apex/com.android.art/lib64/libart.so",
                "/system/bin/linker64",
                "/system/bin/app_process64"
        };
        String[] libPaths = {
                "/system/lib/libc.so",
                "/system/lib/libandroid_runtime.so",
                "/system/lib/libart.so",
                "/apex/com.android.art/lib/libart.so",
                "/system/bin/linker",
                "/system/bin/app_process32"
        };
        JSONObject res = new JSONObject();
        try {
            String abi = SystemPropertyReader.getInstance().get("ro.product.cpu.abilist");
            // An abilist such as arm64-v8a,armeabi-v7a contains 64 and selects the 64-bit list,
            // while armeabi-v7a,armeabi does not. Any ABI string containing 64 counts, and an
            // empty or missing property counts as 32-bit.
            boolean is64 = !TextUtils.isEmpty(abi) && abi.contains("64");
            res.put("64", is64 ? 1 : 0);
            // The default is kept when the ABI-specific boot-framework.oat is missing, so the
            // framework hash is stored under boot-framework.oat or framework.jar depending on
            // which file was used.
            String frameworkPath = "/system/framework/framework.jar";
            String[] libFiles;
            if (is64) {
                libFiles = libPaths64;
                File f = new File("/system/framework/arm64/boot-framework.oat");
                if (f.exists()) frameworkPath = "/system/framework/arm64/boot-framework.oat";
            } else {
                libFiles = libPaths;
                File f = new File("/system/framework/arm/boot-framework.oat");
                if (f.exists()) frameworkPath = "/system/framework/arm/boot-framework.oat";
            }

            // Missing files are skipped silently; an exception from FileHasher ends the loop and
            // skips the framework hash too, keeping only the entries already written.
            for (String path : libFiles) {
                File f = new File(path);
                if (f.exists()) {
                    res.put(f.getName(), FileHasher.hash(f));
                }
            }

            File f = new File(frameworkPath);
            if (f.exists()) {
                res.put(f.getName(), FileHasher.hash(f));
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 检测 root 权限相关痕迹
     * 检查 /system/bin/su、persist.sys.root_access、ro.boottime.su_daemon 等
     */
    public static JSONObject probeSuFiles() {
        String[] suPaths = {
                "/system/bin/su",
                "/system/app/AdvanceReboot/AdvanceReboot.apk",
                "/system/app/OpenSystemVpn/OpenSystemVpn.apk",
                "/system/app/QQInput/QQInput.apk",
                "/system/app/RE/RE.apk"
        };
        String[] suProps = {
                "persist.sys.root_access",
                "ro.boottime.su_daemon",
                "init.svc.su_daemon"
        };
        JSONObject res = new JSONObject();
        try {
            // Bit i of f is set when suPaths[i] exists. For example, only /system/bin/su present
            // gives f = 1.
            int mask = 0;
            for (int i = 0; i < suPaths.length; i++) {
                if (new File(suPaths[i]).exists()) {
                    mask |= (1 << i);
                }
            }
            if (mask > 0) {
                res.put("f", mask);
            }

            // The mask is reset before reuse so file bits do not leak into p. Bit i of p is set
            // when suProps[i] is non-empty; only init.svc.su_daemon set gives p = 4.
            mask = 0;
            SystemPropertyReader sysProp = SystemPropertyReader.getInstance();
            for (int i = 0; i < suProps.length; i++) {
                String val = sysProp.get(suProps[i]);
                if (!TextUtils.isEmpty(val)) {
                    mask |= (1 << i);
                }
            }
            if (mask > 0) {
                res.put("p", mask);
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 采集 system/lib 目录文件的"时间戳->名称"映射（通过 shell `ls -l`）。
     */
    public static JSONObject listSystemLib() {
        // Parses ls -l output by locating the first colon, expected in the HH:MM time column. The
        // time is the 16 characters from 13 before the colon to 3 after it, ending with the
        // minutes, and the name starts 4 characters after the colon. The result maps time to name,
        // and only the first file per timestamp is kept. Returns null on any failure and an empty
        // object when no line matches.
        BufferedReader reader = null;
        JSONObject list = new JSONObject();
        try {
            Process process = Runtime.getRuntime().exec("ls -l system/lib");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int colonIndex = line.indexOf(":");
                // Lines whose first colon falls before index 30, such as the total line or lines
                // without a time column, are skipped; this also keeps colonIndex - 13 from going
                // negative.
                if (colonIndex >= 30) {
                    String time = line.substring(colonIndex - 13, colonIndex + 3);
                    String name = line.substring(colonIndex + 4);
                    // isNull is true for a missing key, so a second file with the same timestamp
                    // string does not replace the first.
                    if (list.isNull(time)) {
                        list.put(time, name);
                    }
                }
            }
        } catch (Throwable t) {
            try {
                if (reader != null) reader.close();
            } catch (Exception e2) {
            }
            return null;
        }

        try {
            if (reader != null) reader.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 采集 system/lib64 目录文件的"名称->时间戳"映射（通过 shell `ls -l`）。
     */
    public static JSONObject listSystemLib64() {
        // Same parsing as listSystemLib, but the map is inverted to name-to-time, so each file
        // name keeps the time from its first matching line.
        BufferedReader reader = null;
        JSONObject list = new JSONObject();
        try {
            Process process = Runtime.getRuntime().exec("ls -l system/lib64");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int colonIndex = line.indexOf(":");
                if (colonIndex >= 30) {
                    String time = line.substring(colonIndex - 13, colonIndex + 3);
                    String name = line.substring(colonIndex + 4);
                    if (list.isNull(name)) {
                        list.put(name, time);
                    }
                }
            }
        } catch (Throwable t) {
            try {
                if (reader != null) reader.close();
            } catch (Exception e2) {
            }
            return null;
        }

        try {
            if (reader != null) reader.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 采集任意目录的文件列表（通过 shell `ls -l`）返回"时间戳->名称"映射。
     */
    public static JSONObject listDirectory(String dir) {
        BufferedReader reader = null;
        JSONObject list = new JSONObject();
        try {
            // dir is appended to the command line as given, and Runtime.exec(String) splits on
            // whitespace, so a path containing spaces reaches ls as several arguments.
            Process process = Runtime.getRuntime().exec("ls -l " + dir);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int colonIndex = line.indexOf(":");
                if (colonIndex >= 30) {
                    String time = line.substring(colonIndex - 13, colonIndex + 3);
                    String name = line.substring(colonIndex + 4);
                    // Keyed by time like listSystemLib, so files sharing one timestamp string keep
                    // only the first name listed.
                    if (list.isNull(time)) {
                        list.put(time, name);
                    }
                }
            }
        } catch (Throwable t) {
            try {
                if (reader != null) reader.close();
            } catch (Exception e2) {
            }
            return null;
        }

        try {
            if (reader != null) reader.close();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 检测 GMT APP 特征
     * 检查 /data/local/tmp/bs/bs、/data/local/tmp/bs/5001、/system/usr/app，
     * com.gmt.app 是否安装，以及反射 ThreadDeath.exeRootShell(String) 是否存在
     */
    public static JSONObject probeGmtApp(Context context) {
        // Writes f when PathChecker.check returns a positive int, the package name when it is
        // installed, and root when the named method is declared on ThreadDeath. The reflection
        // probe has its own try, so its failure keeps f and the package flag.
        String[] gmtFiles = new String[]{
                "/data/local/tmp/bs/bs",
                "/data/local/tmp/bs/5001",
                "/system/usr/app"
        };
        String gmtPackage = "com.gmt.app";
        JSONObject res = new JSONObject();
        try {
            int mask = PathChecker.check(gmtFiles);
            if (mask > 0) {
                res.put("f", mask);
            }
            if (PackageChecker.isInstalled(context, gmtPackage)) {
                res.put(gmtPackage, 1);
            }

            try {
                // getDeclaredMethod looks only at methods declared on ThreadDeath itself, with
                // exactly one String parameter.
                ThreadDeath.class.getDeclaredMethod("exeRootShell", String.class);
                res.put("root", 1);
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 检测 WJMT APP 特征
     * 检查 /dev/wgzs、/sdcard/wgzs，com.wjmt.app 是否安装，
     * 以及反射 WgzsUtil.exeRootShell(...) 与 PMSHookData 是否存在
     */
    public static JSONObject probeWjmtApp(Context context) {
        String[] wjmtFiles = new String[]{
                "/dev/wgzs",
                "/sdcard/wgzs"
        };
        String wjmtPackage = "com.wjmt.app";
        JSONObject res = new JSONObject();
        try {
            // Same key layout as probeGmtApp, plus a hook key for the nested class below.
            int mask = PathChecker.check(wjmtFiles);
            if (mask > 0) {
                res.put("f", mask);
            }
            if (PackageChecker.isInstalled(context, wjmtPackage)) {
                res.put(wjmtPackage, 1);
            }

            try {
                Class<?> cls = Class.forName("java.lang.WgzsUtil");
                cls.getDeclaredMethod("exeRootShell", String.class);
                res.put("root", 1);
            } catch (Exception e2) {
            }

            try {
                // Class.forName needs the binary name, with $ separating a nested class from its
                // outer class.
                Class.forName("java.lang.WgzsUtil$PMSHookData");
                res.put("hook", 1);
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 检测 DDCAT 特征
     * 检查 /sdcard/FullBackup 以及 com.android.ddcat 是否安装
     */
    public static JSONObject probeDdcatApp(Context context) {
        String[] files = new String[]{
                "/sdcard/FullBackup"
        };
        String pkg = "com.android.ddcat";
        JSONObject res = new JSONObject();
        try {
            // A single path, so f is stored only when PathChecker.check returns a positive value
            // for it.
            int mask = PathChecker.check(files);
            if (mask > 0) {
                res.put("f", mask);
            }
            if (PackageChecker.isInstalled(context, pkg)) {
                res.put(pkg, 1);
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 检测 Mikrom 特征
     * ServiceManager.getService("mikrom")；反射 cn.mik.Fartext 类；
     * 本应用 FLAG_DEBUGGABLE；/system/lib64 下的 libfdgg15.so、libfdgg14.so、libdby.so、libsandhook.so
     */
    public static JSONObject probeMikrom(Context context) {
        // Up to four independent keys: s when a service named mikrom is registered, c when the
        // class loads, d when this app is debuggable, and f for the library path mask. The first
        // two probes have their own try blocks, so failing lookups do not stop the later checks.
        String[] mikFiles = new String[]{
                "/system/lib64/libfdgg15.so",
                "/system/lib64/libfdgg14.so",
                "/system/lib64/libdby.so",
                "/system/lib64/libsandhook.so"
        };
        JSONObject res = new JSONObject();
        try {
            try {
                Class<?> cls = Class.forName("android.os.ServiceManager");
                java.lang.reflect.Method m = cls.getDeclaredMethod("getService", String.class);
                // getService is static, so the receiver argument is ignored; a non-null return
                // means a service is registered under that name.
                Object ret = m.invoke(cls, "mikrom");
                if (ret != null) {
                    res.put("s", 1);
                }
            } catch (Exception e2) {
            }

            try {
                Class.forName("cn.mik.Fartext");
                res.put("c", 1);
            } catch (Exception e2) {
            }

            ApplicationInfo ai = context.getApplicationInfo();
            // Reads FLAG_DEBUGGABLE from the calling app's own ApplicationInfo, not from any other
            // package.
            if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                res.put("d", 1);
            }

            int mask = PathChecker.check(mikFiles);
            if (mask > 0) {
                res.put("f", mask);
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 计算 "android" 包首个签名的 SHA-1（大写十六进制）。
     * 若与表中某项相符返回其键，否则返回该 SHA-1；出错返回 null。
     */
    public static String getPlatformSignatureId(Context context) {
        // Returns a table key when the digest matches one of the table's values, otherwise the raw
        // 40-character hex digest. It returns null when the package has no signatures or any step
        // throws.
        String signatureSha1 = null;
        Map<String, String> signatureMap = null;
        try {
            // Keys are opaque strings returned as they are on a match; values are upper-case hex
            // SHA-1 digests compared by exact string equality.
            signatureMap = new HashMap<String, String>(8);
            signatureMap.put("aHVhd2Vp", "4E74E80B74FD562BF219860BD2FAB10EE3C3E701");
            signatureMap.put("dml2bw==", "283D60DDCD20C56EA1719CE90527F1235AE80EFA");
            signatureMap.put("b3Bwbw==", "633B5902A8566DF0C69BEB276F3A96920314BC79");
            signatureMap.put("eGlhb21p", "7B6DC7079C34739CE81159719FB5EB61D2A03225");
            signatureMap.put("bWVpenU=", "62E45913D032F80956B627ED68069934F37E7F35");
            signatureMap.put("c2Ftc3VuZw==", "9CA5170F381919DFE0446FCDAB18B19A143B3163");
            signatureMap.put("Z29vZ2xl", "81902FC362B6A88540B27F04909C2C850AE84685");
            signatureMap.put("c29ueQ==", "80D0156E14EFA9B2BE949ACC1791720CC58CB6E3");

            PackageInfo pi = context.getPackageManager().getPackageInfo("android", PackageManager.GET_SIGNATURES);
            Signature[] ss = pi.signatures;

            if (ss != null && ss.length > 0) {
                // Only the first signature is digested; any further signers are ignored.
                Signature s = ss[0];

                // Algorithm names are matched case-insensitively by MessageDigest.getInstance, so
                // sha1 resolves to SHA-1.
                MessageDigest digest = MessageDigest.getInstance("sha1");
                StringBuilder sb = new StringBuilder();

                digest.update(s.toByteArray());

                for (byte b : digest.digest()) {
                    // Masking maps the signed byte to 0..255 and the zero pad keeps two digits per
                    // byte: byte -1 becomes FF and byte 10 becomes 0A, giving 40 characters in
                    // total.
                    int v = b & 0xFF;
                    if (v < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(v).toUpperCase());
                }

                signatureSha1 = sb.toString();
            }
            // With no signatures, signatureSha1 stays null, the table lookup is skipped, and null
            // is returned by the line below.
            if (!TextUtils.isEmpty(signatureSha1)) {
                for (String key : signatureMap.keySet()) {
                    if (signatureSha1.equals(signatureMap.get(key))) {
                        return key;
                    }
                }
            }
            return signatureSha1;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 检测 Fart 相关特征
     * 检查 ActivityThread.fart 方法和 /sdcard/fart
     */
    public static JSONObject probeFart(Context context) {
        JSONObject json = new JSONObject();
        try {
            // The class probe runs first and does not need any permission; the file probe may
            // return early without writing anything.
            checkFartClass(json);
            checkFartFile(json, context);
        } catch (Exception e) {
        }
        return json;
    }

    private static void checkFartClass(JSONObject json) {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            // Looks up a declared no-argument method named fart on ActivityThread; any failure,
            // including the class not loading, leaves ft absent.
            cls.getDeclaredMethod("fart");
            json.put("ft", 1);
        } catch (Exception e) {
        }
    }

    private static void checkFartFile(JSONObject json, Context context) {
        try {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            // Without READ_EXTERNAL_STORAGE no key is written, so the result looks the same as the
            // directory being absent.
            if (!PermissionUtil.hasPermissions(context, perms)) return;
            String[] fartDir = new String[]{
                    "/sdcard/fart"
            };
            for (int i = 0; i < fartDir.length; i++) {
                File d = new File(fartDir[i]);
                // Positional keys as in checkWgDevice; the single path is reported as f0.
                String key = "f" + i;
                if (d.exists()) {
                    json.put(key, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检测 Unpacker 特征
     * 检查 /data/local/tmp/unpacker.config 文件
     */
    public static JSONObject probeUnpacker(Context context) {
        JSONObject json = new JSONObject();
        try {
            checkUnpackerConfig(json);
        } catch (Exception e) {
        }
        return json;
    }

    private static void checkUnpackerConfig(JSONObject json) {
        try {
            String[] unpackerFiles = new String[]{
                    "/data/local/tmp/unpacker.config"
            };
            // Single path, so the only possible key is f0.
            for (int i = 0; i < unpackerFiles.length; i++) {
                File f = new File(unpackerFiles[i]);
                String key = "f" + i;
                if (f.exists()) {
                    json.put(key, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 对一组工具路径执行 PathChecker.check 并返回其结果；出错返回 0。
     */
    public static int countToolFiles(Context context) {
        String[] tool64Files = new String[]{
                "/data/local/tmp/arm64-v8a/bin/busybox",
                "/data/local/tmp/arm64-v8a/bin/frida-server",
                "/data/local/tmp/arm64-v8a/bin/minicap",
                "/data/usr/lamda.pid"
        };

        int flags = 0;
        try {
            // Returns whatever int PathChecker.check yields for these four paths, or 0 if it
            // throws.
            flags = PathChecker.check(tool64Files);
        } catch (Exception e) {
        }
        return flags;
    }

    /**
     * Returns 0 without READ_EXTERNAL_STORAGE, otherwise the PathChecker.check result for six
     * paths under NP on external storage. The base comes from
     * Environment.getExternalStorageDirectory(), with the listed default used only when that
     * returns null; any exception also gives 0.
     */
    public static int countNpFiles(Context context) {
        try {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!PermissionUtil.hasPermissions(context, perms)) {
                return 0;
            }

            File extRoot = android.os.Environment.getExternalStorageDirectory();
            String base = extRoot != null ? extRoot.getAbsolutePath() : "/storage/emulated/0";
            String[] npConfigFiles = new String[]{
                    base + "/NP/apks",
                    base + "/NP/keys",
                    base + "/NP/book",
                    base + "/NP/logs",
                    base + "/NP/vmp",
                    base + "/NP/proguard"
            };

            return PathChecker.check(npConfigFiles);
        } catch (Exception e) {
        }
        return 0;
    }

    public static int countLiveToolFiles(Context context) {
        // These paths are fixed under /storage/emulated/0 and are checked without the permission
        // gate that countNpFiles applies.
        String[] liveToolFiles = new String[]{
                "/storage/emulated/0/livetools",
                "/storage/emulated/0/config/config.dat"
        };

        int flags = 0;
        try {
            flags = PathChecker.check(liveToolFiles);
        } catch (Exception e) {
        }
        return flags;
    }

}
