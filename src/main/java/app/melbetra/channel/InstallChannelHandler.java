/*
 * Dispatches calls from the installer channel by method name. Device and ROM info, queries about
 * installed packages, and opening system screens are answered directly on the calling thread.
 * sha256, inspect and install are wrapped in InstallTask and run through InstallRunnable on one
 * background thread. Each direct branch passes one value to result.d, using null or false when a
 * package is missing or a screen can't be started; unknown names go to result.b. PackageManager
 * and the application context are fetched once in the constructor and kept in PackageHolder
 * instances.
 */
package app.melbetra.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.melbetra.MainActivity;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m0.k_2;

import rom.RomDetector;

import kotlin.collections.MapsKt;

/** Handles the install, inspect, uninstall, app-info, share, permission-settings
 *  and device-info calls. */
public final class InstallChannelHandler implements k_2 {

    /**
     * Every screen is started from this Activity, so the intents need no FLAG_ACTIVITY_NEW_TASK;
     * it also supplies the files directory reported by deviceInfo.
     */
    public final Activity activity;
    // Runs sha256, inspect and install off the UI thread.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handler bound to the main looper: anything posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PackageHolder packageManagerHolder;
    public final PackageHolder appContextHolder;

    public InstallChannelHandler(MainActivity activity) {
        this.activity = Objects.requireNonNull(activity);
        // Both lookups run once here and throw NullPointerException at construction if either
        // returns null.
        packageManagerHolder = new PackageHolder(0, Objects.requireNonNull(activity.getPackageManager()));
        appContextHolder = new PackageHolder(1, Objects.requireNonNull(activity.getApplicationContext()));
    }

    @Override
    public void k(b0.a_2 call, l0.k_2 result) throws IOException, NoSuchAlgorithmException {
        // A null method name throws NullPointerException from the switch instead of reaching
        // default.
        switch ((String) call.c) {
            case "deviceInfo": {
                // Each property value is only checked for null or emptiness below, so an unset
                // property counts as absent whichever of the two it returns.
                String hyperOsVersion = RomDetector.getSystemProperty("ro.mi.os.version.name");
                String miuiVersion = RomDetector.getSystemProperty("ro.miui.ui.version.name");
                String harmonyOsVersion = RomDetector.getSystemProperty("hw_sc.build.platform.version");
                String emuiVersion = RomDetector.getSystemProperty("ro.build.version.emui");
                String colorOsVersion = RomDetector.getSystemProperty("ro.build.version.oplusrom");
                String originOsVersion = RomDetector.getSystemProperty("ro.vivo.os.version");
                // The first vendor property that is set decides the ROM; plain Android otherwise.
                Map rom = hyperOsVersion != null && hyperOsVersion.length() != 0 ? RomDetector.romInfo("hyperos", "HyperOS", hyperOsVersion)
                        : miuiVersion != null && miuiVersion.length() != 0 ? RomDetector.romInfo("miui", "MIUI", miuiVersion)
                        : harmonyOsVersion != null && harmonyOsVersion.length() != 0 ? RomDetector.romInfo("harmonyos", "HarmonyOS", harmonyOsVersion)
                        : emuiVersion != null && emuiVersion.length() != 0 ? RomDetector.romInfo("emui", "EMUI", emuiVersion)
                        : colorOsVersion != null && colorOsVersion.length() != 0 ? RomDetector.romInfo("coloros", "ColorOS", colorOsVersion)
                        : originOsVersion != null && originOsVersion.length() != 0 ? RomDetector.romInfo("originos", "OriginOS", originOsVersion)
                        : RomDetector.romInfo("android", "Android", null);
                // The seven-entry reply nests the chosen rom map. For example, on a device where
                // only ro.miui.ui.version.name is set to V14, rom comes from romInfo("miui",
                // "MIUI", "V14"); abis is turned into a list.
                result.d(MapsKt.mapOf(new kotlin.Pair[]{
                                new kotlin.Pair("sdkInt", Build.VERSION.SDK_INT),
                                new kotlin.Pair("abis", kotlin.collections.ArraysKt.toList(Build.SUPPORTED_ABIS)),
                                new kotlin.Pair("manufacturer", Build.MANUFACTURER),
                                new kotlin.Pair("brand", Build.BRAND),
                                new kotlin.Pair("model", Build.MODEL),
                                new kotlin.Pair("rom", rom),
                                new kotlin.Pair("filesDir", activity.getFilesDir().getAbsolutePath())
                        }));
                break;
            }
            case "install": {
                // install, inspect and sha256 differ only in the int passed to InstallTask. All
                // three share the single-thread executor, so they run one at a time in the order
                // received, and this method returns before they finish.
                var task = new InstallTask(this, call, 2);
                executor.execute(new InstallRunnable(task, this, result));
                break;
            }
            case "inspect": {
                var task = new InstallTask(this, call, 1);
                executor.execute(new InstallRunnable(task, this, result));
                break;
            }
            case "sha256": {
                var task = new InstallTask(this, call, 0);
                executor.execute(new InstallRunnable(task, this, result));
                break;
            }
            case "uninstall": {
                // requireNonNull makes a missing packageName throw out of this method rather than
                // send a reply.
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                boolean launched = true;
                // Only whether the uninstall screen opened is reported, not the outcome of the
                // uninstall.
                try { activity.startActivity(intent); } catch (Exception unused) { launched = false; }
                result.d(launched);
                break;
            }
            case "appEnabled": {
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                Boolean enabled = null;
                try {
                    // A package that isn't installed leaves enabled null, so the caller can tell
                    // "not installed" apart from "disabled" (false).
                    enabled = ((PackageManager) packageManagerHolder.value).getApplicationInfo(packageName, 0).enabled;
                } catch (PackageManager.NameNotFoundException ignored) {}
                result.d(enabled);
                break;
            }
            case "installedVersion": {
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                Long versionCode = null;
                try {
                    // getLongVersionCode joins versionCodeMajor and versionCode into one long;
                    // null again means not installed.
                    versionCode = ((PackageManager) packageManagerHolder.value).getPackageInfo(packageName, 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException ignored) {}
                result.d(versionCode);
                break;
            }
            case "openAppDetails": {
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                boolean launched = true;
                try {
                    // Any exception, such as no activity resolving the settings intent, turns into
                    // false.
                    activity.startActivity(new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + packageName)));
                } catch (Exception unused) { launched = false; }
                result.d(launched);
                break;
            }
            case "installedSigners": {
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                PackageManager packageManager = (PackageManager) packageManagerHolder.value;
                Object signers = null;
                try {
                    // One digest instance is reused: each digest() call resets it, so every
                    // signature is hashed on its own.
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    // SHA-256 digests of the legacy signatures followed by the current APK signers.
                    Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                    // Null arrays become empty so the merge below works when either source, or
                    // both, reports nothing.
                    if (signatures == null) {
                        signatures = new Signature[0];
                    }
                    // A second lookup is needed because signingInfo is filled only when
                    // GET_SIGNING_CERTIFICATES is requested.
                    SigningInfo signingInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                    Signature[] apkContentsSigners;
                    if (signingInfo == null || (apkContentsSigners = signingInfo.getApkContentsSigners()) == null) {
                        apkContentsSigners = new Signature[0];
                    }
                    // Legacy signatures come first, then the current signers, and duplicates are
                    // kept. One of each gives two digests, which may be equal.
                    Signature[] allSigners = Arrays.copyOf(signatures, signatures.length + apkContentsSigners.length);
                    System.arraycopy(apkContentsSigners, 0, allSigners, signatures.length, apkContentsSigners.length);
                    List<Object> digests = new ArrayList<>(allSigners.length);
                    for (Signature signature : allSigners) {
                        // Each entry is the SHA-256 hash of one signature's bytes, turned into a
                        // string by PackageHolder.encodeDigest.
                        digests.add(PackageHolder.encodeDigest(sha256.digest(signature.toByteArray())));
                    }
                    signers = kotlin.collections.CollectionsKt.toList(digests);
                } catch (PackageManager.NameNotFoundException ignored) {}
                // The reply is null when the package isn't found and an empty list when it reports
                // no signatures.
                result.d(signers);
                break;
            }
            case "canRequestInstalls": {
                // canRequestPackageInstalls reflects this app's own permission to install unknown
                // apps.
                result.d(activity.getPackageManager().canRequestPackageInstalls());
                break;
            }
            case "openInstallPermissionSettings": {
                // Try the per-app install permission screen first, then the general
                // security settings; report failure only if neither opens.
                var handled = false;
                for (Intent intent : Arrays.asList(
                        new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())),
                        new Intent(Settings.ACTION_SECURITY_SETTINGS))) {
                    // break stops at the first screen that starts, so the security settings open
                    // only when the per-app screen throws.
                    try { activity.startActivity(intent); handled = true; break; } catch (Exception ignored) {}
                }
                result.d(handled);
                break;
            }
            case "launch": {
                var packageName = (String) Objects.requireNonNull(call.x("packageName"));
                // getLaunchIntentForPackage returns null for a missing package or one with no
                // launcher activity, and that is reported as false without starting anything.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                boolean launched = false;
                if (intent != null) {
                    // Throwable is caught here, so errors as well as exceptions become false.
                    try { activity.startActivity(intent); launched = true; } catch (Throwable ignored) {}
                }
                result.d(launched);
                break;
            }
            case "share": {
                var text = (String) Objects.requireNonNull(call.x("text"));
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, text);
                boolean launched = true;
                // The intent always goes through an untitled chooser; false means even the chooser
                // couldn't start.
                try { activity.startActivity(Intent.createChooser(intent, null)); } catch (Exception unused) { launched = false; }
                result.d(launched);
                break;
            }
            case "openUrl": {
                var url = (String) Objects.requireNonNull(call.x("url"));
                boolean launched = true;
                // Uri.parse doesn't validate, so a malformed url shows up only as a failed start
                // and a false reply.
                try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); } catch (Exception unused) { launched = false; }
                result.d(launched);
                break;
            }
            // Unmatched method names go to result.b and no value is passed.
            default: result.b();
        }
    }
}
