/*
 * Checks the channels MainActivity registers. The installer channel answers, and reportStatus
 * reaches the status listener until it cancels. Unknown methods are not implemented, and
 * visibility changes reach the platform channel.
 */
package app.melbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.melbetra.channel.InstallerBridge;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersTheInstallerAndStatusChannels() {
        Dart dart = new Dart();
        assertEquals(true, dart.call(Dart.INSTALLER, "canRequestInstalls", null).value instanceof Boolean);

        InstallerBridge.reportStatus(7, "success", "ok", "a.b");
        assertEquals(Map.of("sessionId", 7, "status", "success", "message", "ok", "packageName", "a.b"),
                dart.events.get(0));
        dart.call(Dart.STATUS, "cancel", null);
        // After cancel the sink has ended, so this report is dropped and the count stays 1.
        InstallerBridge.reportStatus(8, "success", null, null);
        assertEquals(1, dart.events.size());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        assertTrue(new Dart().call(Dart.INSTALLER, "fly", Map.of()).notImplemented);
    }

    @Test
    public void systemUiVisibilityChangesReachThePlatformChannel() {
        Dart dart = new Dart();
        dart.activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        dart.activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(4);
        // The change is posted to the main looper, so idling delivers it. 0 reports true, and 4
        // (SYSTEM_UI_FLAG_FULLSCREEN) reports false.
        Dart.idle();
        assertEquals(List.of("SystemChrome.systemUIChange [true]", "SystemChrome.systemUIChange [false]"), dart.platform);
    }
}
