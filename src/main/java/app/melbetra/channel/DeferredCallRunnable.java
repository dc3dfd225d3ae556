/*
 * Deferred action that either hands a session's install confirmation Intent to InstallerBridge or
 * forwards a system UI flag change as a Boolean. In mode 0, payload is the Intent and code is the
 * session id; in other modes, code holds the visibility flags.
 */
package app.melbetra.channel;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

/**
 * Mode 0 shows an install confirmation intent for a session; other modes report
 * a system UI visibility change.
 */
public final class DeferredCallRunnable implements Runnable {
    public final int mode;
    public final Object payload;
    public final int code;

    public DeferredCallRunnable(Object payload, int code, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Intent intent = (Intent) payload;
                if (intent == null) {
                    InstallerBridge.reportStatus(code, "failure", "系统没有返回安装确认页", null);
                    return;
                } else if (InstallerBridge.activityReady && InstallerBridge.activity != null) {
                    InstallerBridge.launchInstaller(code, intent);
                    return;
                } else {
                    InstallerBridge.pendingIntents.put(code, intent);
                    InstallerBridge.reportStatus(code, "waiting", null, null);
                    return;
                }
            default:
                b0.a_2 methodCall = ((io.flutter.plugin.platform.c_2) payload).b.b;
                // A clear fullscreen bit sends true and a set bit sends false; for example, flags
                // 0 send true and flags 4 (SYSTEM_UI_FLAG_FULLSCREEN) send false.
                if ((code & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ((m0.g_2) methodCall.c).a("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
                    return;
                } else {
                    ((m0.g_2) methodCall.c).a("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
                    return;
                }
        }
    }
}
