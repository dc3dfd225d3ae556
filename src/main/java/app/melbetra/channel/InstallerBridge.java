package app.melbetra.channel;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.melbetra.MainActivity;

import d0.f0_2;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Reports install session status to the registered event sink and launches
 * system install confirmation intents.
 */
public final class InstallerBridge {
    public static m0.f_2 callbackHolder;
    public static MainActivity activity;
    public static boolean activityReady;
    public static final InstallerBridge INSTANCE = new InstallerBridge();
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Confirmation intents held until an activity can show them, keyed by session id.
    public static final LinkedHashMap pendingIntents = new LinkedHashMap();

    /**
     * With no sink registered the status is dropped, not queued. The map always carries all four
     * keys, and any of them may be null.
     */
    public static void reportStatus(int sessionId, String statusCode, String message, String packageName) {
        m0.f_2 sink = callbackHolder;
        if (sink != null) {
            Map map = MapsKt.mapOf(new kotlin.Pair[]{
                    new kotlin.Pair("sessionId", Integer.valueOf(sessionId)), new kotlin.Pair("status", statusCode),
                    new kotlin.Pair("message", message), new kotlin.Pair("packageName", packageName)});
            f0_2 handler = sink.b;
            // Send only while this sink is still open and the active one.
            if (!sink.a.get() && handler.c.get() == sink) {
                m0.g_2 channel = handler.d;
                channel.a.f(channel.b, channel.c.d(map));
            }
        }
    }

    /**
     * Without an activity the intent is parked, replacing any earlier one for this session id, and
     * no status is reported.
     */
    public static void launchInstaller(int sessionId, Intent intent) {
        MainActivity mainActivity = activity;
        if (mainActivity == null) {
            pendingIntents.put(sessionId, intent);
            return;
        }
        // "confirming" is sent only after startActivity returns. Any exception is reported as a
        // failure with its message.
        try {
            mainActivity.startActivity(intent);
            reportStatus(sessionId, "confirming", null, null);
        } catch (Exception e) {
            reportStatus(sessionId, "failure", "无法打开系统安装确认页：" + e.getMessage(), null);
        }
    }

}
