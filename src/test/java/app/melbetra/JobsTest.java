/*
 * Exercises the installer channel's query, file and screen methods. call builds the argument map
 * from key/value pairs, and Robolectric's package manager and system properties are arranged
 * first. Each test then checks the reply value or the intent the activity was asked to start.
 */
package app.melbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The query, file and screen jobs, each called on the installer channel as the Dart side does. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Dart dart = new Dart();
    private final PackageManager pm = dart.activity.getPackageManager();
    private final ShadowPackageManager shadowPm = shadowOf(pm);

    private Dart.Reply call(String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // keysAndValues alternates keys and values, so call("inspect", "path", p) sends {path=p}.
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        return dart.call(Dart.INSTALLER, method, arguments);
    }

    private Object value(String method, String... keysAndValues) {
        return call(method, keysAndValues).value;
    }

    private String file(String name, byte[] bytes) throws Exception {
        File file = new File(dart.activity.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /**
     * A minimal PackageInfo whose applicationInfo repeats the package name, enough for the shadow
     * package manager to install it.
     */
    private PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void deviceInfoDescribesTheDevice() {
        Map<?, ?> info = (Map<?, ?>) value("deviceInfo");
        assertEquals(35, info.get("sdkInt"));
        assertEquals(List.of(android.os.Build.SUPPORTED_ABIS), info.get("abis"));
        assertEquals(dart.activity.getFilesDir().getAbsolutePath(), info.get("filesDir"));
        // With no vendor property set, the ROM falls back to id android with a null version.
        assertEquals("{id=android, name=Android, version=null}", info.get("rom").toString());
    }

    @Test
    public void theFirstVendorPropertySetDecidesTheRom() {
        // The vivo and MIUI properties are both set, yet MIUI wins, so the MIUI check comes first.
        // The empty ro.mi.os.version.name counts as unset.
        ShadowSystemProperties.override("ro.vivo.os.version", "4");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.mi.os.version.name", "");
        assertEquals("{id=miui, name=MIUI, version=V14}", ((Map<?, ?>) value("deviceInfo")).get("rom").toString());
        // Once that property has a value, hyperos wins over MIUI, so it is checked before MIUI.
        ShadowSystemProperties.override("ro.mi.os.version.name", "OS2");
        assertEquals("hyperos", ((Map<?, ?>) ((Map<?, ?>) value("deviceInfo")).get("rom")).get("id"));
    }

    @Test
    public void sha256HashesTheFile() throws Exception {
        // The well-known SHA-256 of the three bytes "abc", in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                value("sha256", "path", file("abc", "abc".getBytes())));
        // A file that cannot be read ends as INSTALLER_ERROR, not as the generic error code.
        assertEquals("INSTALLER_ERROR", call("sha256", "path", "/no/such/file").code);
    }

    /**
     * sample.apk: a manifest alone (package app.sample, versionCode 5, minSdk 28, no code), packaged
     * by aapt and signed by apksigner (v3) with a new EC key, CN=sample; the digest is the one that
     * apksigner verify --print-certs gives for its certificate.
     */
    @Test
    public void inspectReadsAnApk() throws Exception {
        // inspect takes a path, so the test resource is first copied into filesDir.
        String apk = file("sample.apk", getClass().getResourceAsStream("/sample.apk").readAllBytes());
        assertEquals("{packageName=app.sample, versionCode=5, "
                        + "signers=[887f145d6e7a702ce053c37409c6153542fc7963be41bbd9d35b26452c829147]}",
                value("inspect", "path", apk).toString());
        // Bytes that are not an APK give INSTALLER_ERROR with the fixed parse-failure message.
        Dart.Reply reply = call("inspect", "path", file("text", "no apk".getBytes()));
        assertEquals("INSTALLER_ERROR 无法解析安装包", reply.code + " " + reply.message);
    }

    @Test
    public void screensOpenWithTheirIntents() {
        // Each screen method answers true once it has started its intent. started() pops that
        // intent and prints its action and data.
        assertEquals(true, value("uninstall", "packageName", "a.b"));
        assertEquals("android.intent.action.DELETE package:a.b", started());
        assertEquals(true, value("openAppDetails", "packageName", "a.b"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:a.b", started());
        assertEquals(true, value("openInstallPermissionSettings"));
        // The unknown-sources screen is opened for this app's own package, app.melbetra.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:app.melbetra", started());
        assertEquals(true, value("openUrl", "url", "https://example.org/"));
        assertEquals("android.intent.action.VIEW https://example.org/", started());
        assertEquals(true, value("share", "text", "hi"));
        // share goes through a chooser; the text sits on the inner intent held in EXTRA_INTENT.
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // launch answers false while no installed package has a launcher activity.
        assertEquals(false, value("launch", "packageName", "a.b"));
        shadowPm.installPackage(packageInfo("a.b"));
        ComponentName main = new ComponentName("a.b", "a.b.Main");
        shadowPm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on a.b.Main is what lets the launch intent for a.b resolve.
        shadowPm.addIntentFilterForActivity(main, launcher);
        assertEquals(true, value("launch", "packageName", "a.b"));
        assertEquals(main, shadowOf(dart.activity).getNextStartedActivity().getComponent());
    }

    private String started() {
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void screensThatCannotOpenAnswerFalse() {
        // With activity checks on, starting an intent that nothing resolves throws, and each
        // screen method answers false instead.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals(false, value("uninstall", "packageName", "a.b"));
        assertEquals(false, value("openAppDetails", "packageName", "a.b"));
        assertEquals(false, value("openInstallPermissionSettings"));
        assertEquals(false, value("openUrl", "url", "nothing:here"));
        assertEquals(false, value("share", "text", "hi"));
        // Once the general security settings screen resolves, openInstallPermissionSettings falls
        // back to it and answers true.
        Intent security = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = shadowPm.addActivityIfNotPresent(new ComponentName("android.settings", "Security"));
        shadowPm.addResolveInfoForIntent(security, settings);
        assertEquals(true, value("openInstallPermissionSettings"));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(dart.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void installedPackagesAreDescribed() throws Exception {
        // An absent package gives null from all three queries, not an error.
        assertNull(value("appEnabled", "packageName", "a.b"));
        assertNull(value("installedVersion", "packageName", "a.b"));
        assertNull(value("installedSigners", "packageName", "a.b"));
        PackageInfo info = packageInfo("a.b");
        // (1L << 32) | 5 is 4294967296 + 5 = 4294967301. The high 32 bits survive, so the full
        // long version code is reported.
        info.setLongVersionCode((1L << 32) | 5);
        info.signatures = new Signature[]{new Signature("01")};
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature("02")});
        shadowPm.installPackage(info);
        assertEquals(true, value("appEnabled", "packageName", "a.b"));
        assertEquals(4294967301L, value("installedVersion", "packageName", "a.b"));
        // One lowercase SHA-256 digest for each of the two Signature objects set above.
        assertEquals(List.of("4bf5122f344554c53bde2ebb8cd2b7e3d1600ad631c385a5d7cce23c7785459a",
                        "dbccb100566763a4c5d3ceda5fef4ab7e6d02e02acabfb99ebe003f18499e776"),
                value("installedSigners", "packageName", "a.b"));
        // Disabling the application flips appEnabled to false.
        pm.setApplicationEnabledSetting("a.b", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(false, value("appEnabled", "packageName", "a.b"));

        assertEquals(false, value("canRequestInstalls"));
        // canRequestInstalls follows the package manager's answer, which stays false until the
        // shadow allows installs.
        shadowPm.setCanRequestPackageInstalls(true);
        assertEquals(true, value("canRequestInstalls"));
    }

    @Test
    public void aMissingArgumentEndsAsAnErrorReply() {
        // uninstall with no packageName throws inside the handler, and the messenger turns that
        // into the code error.
        assertEquals("error", call("uninstall").code);
    }
}
