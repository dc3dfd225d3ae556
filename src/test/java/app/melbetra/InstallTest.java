/*
 * Runs installs end to end through Dart. A method call creates and commits a session, then outcome
 * replays the installer's result. The assertions read the last status event or the activities
 * started.
 */
package app.melbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.melbetra.channel.StatusRunnable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private final Dart dart = new Dart();
    private final Intent confirmation = new Intent("android.content.pm.action.CONFIRM_INSTALL");

    /**
     * Writes a three-byte file per name into filesDir and swaps each name in the list for its full
     * path. It returns the session id that the install call answers with.
     */
    private int install(String... names) throws Exception {
        List<String> paths = Arrays.asList(names);
        for (int i = 0; i < names.length; i++) {
            File file = new File(dart.activity.getFilesDir(), names[i]);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            paths.set(i, file.getPath());
        }
        return (Integer) dart.call(Dart.INSTALLER, "install", Map.of("packageName", "a.b", "paths", paths)).value;
    }

    private Map<String, Object> lastEvent() {
        return dart.events.get(dart.events.size() - 1);
    }

    @Test
    public void installCommitsTheFilesAndReportsTheOutcome() throws Exception {
        int session = install("base.apk", "split.apk");
        dart.outcome(session, PackageInstaller.STATUS_SUCCESS, "a.b", null);
        // The event map keeps the order sessionId, status, message, packageName.
        assertEquals("{sessionId=" + session + ", status=success, message=null, packageName=a.b}",
                lastEvent().toString());
    }

    @Test
    public void confirmationWaitsForTheResumedActivity() throws Exception {
        int session = install("base.apk");
        // While paused, the activity cannot show the confirmation, so the status stays waiting
        // until resume lets it start and report confirming.
        dart.controller.pause();
        dart.outcome(session, PackageInstaller.STATUS_PENDING_USER_ACTION, null, confirmation);
        assertEquals("waiting", lastEvent().get("status"));
        dart.controller.resume();
        Dart.idle();
        assertEquals(confirmation, shadowOf(dart.activity).getNextStartedActivity());
        assertEquals("confirming", lastEvent().get("status"));
        assertEquals(session, lastEvent().get("sessionId"));
    }

    @Test
    public void statusCodesMapToTheirNames() {
        String[] names = {"failure", "success", "failure", "blocked", "cancelled", "invalid", "conflict",
                "storage", "incompatible", "failure"};
        // Codes -1 to 8 map through names[code + 1]: 0 gives success and 3 gives cancelled. -1
        // with no confirmation intent falls back to failure, as does 8.
        for (int code = -1; code <= 8; code++) {
            new StatusRunnable(code, 1, null, null).run();
            assertEquals("code " + code, names[code + 1], lastEvent().get("status"));
        }
    }

    @Test
    public void aMissingPathAbandonsTheSession() {
        Dart.Reply reply = dart.call(Dart.INSTALLER, "install",
                Map.of("packageName", "a.b", "paths", List.of("/no/such.apk")));
        // Besides the error reply, no session of this app may be left open.
        assertEquals("INSTALLER_ERROR", reply.code);
        assertTrue(dart.activity.getPackageManager().getPackageInstaller().getMySessions().isEmpty());
    }

    @Test
    public void aConfirmationThatCannotBeShownFails() throws Exception {
        int session = install("base.apk");
        // A pending-user-action result without an intent cannot be confirmed, so it ends as
        // failure with the fixed message.
        dart.outcome(session, PackageInstaller.STATUS_PENDING_USER_ACTION, null, null);
        assertEquals("系统没有返回安装确认页", lastEvent().get("message"));
        assertEquals("failure", lastEvent().get("status"));

        // With activity checks on, starting an intent that nothing resolves throws. That ends as
        // failure with a message that starts with the fixed prefix.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        dart.outcome(session, PackageInstaller.STATUS_PENDING_USER_ACTION, null, confirmation);
        assertEquals("failure", lastEvent().get("status"));
        assertTrue((String) lastEvent().get("message"), ((String) lastEvent().get("message")).startsWith("无法打开系统安装确认页："));
    }
}
