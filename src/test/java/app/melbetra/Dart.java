/*
 * Drives MainActivity from the Dart side. The constructor builds the activity, records everything
 * Java sends on the status and platform channels, and subscribes to status. call sends a method
 * and spins the main looper until a Reply completes. outcome replays an installer result through
 * the app's own PendingIntent.
 */
package app.melbetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import app.melbetra.installer.InstallResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Dart UI's part for the tests and the start example: starts MainActivity, listens on the
 * status and platform channels, keeps what arrives there and calls methods on the app's channels.
 */
final class Dart {
    static final String INSTALLER = "app.melbetra/installer";
    static final String STATUS = "app.melbetra/install_status";

    /**
     * setup() takes the activity through create, start and resume, so onCreate has made the
     * messenger before the constructor uses it.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    /** The status maps that arrived on the status channel. */
    final List<Map> events = new ArrayList<>();
    /** The calls that arrived on the platform channel, as "method arguments". */
    final List<String> platform = new ArrayList<>();

    Dart() {
        // Each status event arrives wrapped in a one-element list, so the map is its element 0.
        activity.messenger.listen(STATUS, (message, reply) -> events.add((Map) ((List) message).get(0)));
        activity.messenger.listen("flutter/platform", (message, reply) -> {
            b0.a_2 call = (b0.a_2) message;
            platform.add(call.c + " " + call.arguments);
        });
        // Subscribing here gives the status stream handler a sink; before this, reported statuses
        // have nowhere to go.
        call(STATUS, "listen", null);
    }

    /** Calls the method and runs the main thread until its reply arrives. */
    Reply call(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.messenger.send(channel, new b0.a_2(method, arguments), reply);
        // Replies may be posted to the main looper, so it is idled until the reply is done or 20
        // seconds pass. On timeout the reply comes back with done still false.
        for (long end = System.currentTimeMillis() + 20000; !reply.done && System.currentTimeMillis() < end; ) {
            idle();
        }
        return reply;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep gives background threads time to run between idles.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Plays the system installer's outcome for a committed session: its result extras sent through
     * the status PendingIntent that InstallTask committed with.
     */
    void outcome(int sessionId, int status, String packageName, Intent confirmation) throws Exception {
        // Component, action and package must match the intent InstallTask committed with, and
        // sessionId must match the request code. Otherwise FLAG_NO_CREATE finds no PendingIntent
        // and getBroadcast returns null.
        Intent committed = new Intent(activity, InstallResultReceiver.class)
                .setAction("app.melbetra.INSTALL_RESULT").setPackage(activity.getPackageName());
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(Intent.EXTRA_INTENT, confirmation);
        // The result intent is filled in on send, so its extras reach InstallResultReceiver as the
        // installer's would.
        PendingIntent.getBroadcast(activity, sessionId, committed,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(activity, 0, result);
        idle();
    }

    /** The reply the Dart side gets: a value, an error or not implemented. */
    static final class Reply implements l0.k_2 {
        /**
         * value, code and message are written before done, so the polling loop that sees done also
         * sees them.
         */
        volatile boolean done;
        boolean notImplemented;
        Object value;
        String code;
        String message;

        @Override
        public void d(Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void a(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void b() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : code != null ? "error " + code + ": " + message : "value: " + value;
        }
    }
}
