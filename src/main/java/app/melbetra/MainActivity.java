/*
 * Connects two named channels on the given messenger and keeps InstallerBridge's static activity
 * reference, readiness flag and status sink in step with this activity's lifecycle. The stream
 * handler publishes the sink on listen and clears it on cancel. onResume registers this activity,
 * marks it ready and replays queued intents, onPause clears readiness, and onDestroy drops the
 * reference only if it still points here.
 */
package app.melbetra;

import app.melbetra.channel.InstallChannelHandler;
import app.melbetra.channel.InstallerBridge;

import android.content.Intent;

import d0.d_2;
import m0.e_2;
import m0.f_2;
import m0.g_2;
import m0.i_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MainActivity extends d_2 {
    /** The method channel goes to InstallChannelHandler; the status channel's sink to InstallerBridge. */
    @Override
    public final void configureChannels(e_2 messenger) {
        new g_2(messenger, "app.melbetra/installer").setMethodCallHandler(new InstallChannelHandler(this));
        // Only one sink is held at a time: a new listen replaces the previous one, and any cancel
        // clears it.
        new g_2(messenger, "app.melbetra/install_status").setStreamHandler(new i_2() {
            @Override
            public void onListen(Object arguments, f_2 sink) {
                InstallerBridge.callbackHolder = sink;
            }

            @Override
            public void onCancel(Object arguments) {
                InstallerBridge.callbackHolder = null;
            }
        });
    }

    @Override
    public final void onDestroy() {
        // The identity check stops an older instance being destroyed from wiping out a newer one
        // that has already resumed and registered itself.
        if (InstallerBridge.activity == this) InstallerBridge.activity = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Readiness is cleared on every pause, so the flag is true only between onResume and
        // onPause.
        InstallerBridge.activityReady = false;
        super.onPause();
    }

    /**
     * Takes the intents queued in InstallerBridge, clears the queue and hands
     * each of them back to InstallerBridge.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Set before the replay below so the queued intents are relaunched with this activity
        // registered and marked ready.
        InstallerBridge.activity = this;
        InstallerBridge.activityReady = true;
        // Copying and then clearing lets launchInstaller add to pendingIntents during the loop
        // without disturbing the iteration, and the LinkedHashMap copy keeps the queue's iteration
        // order.
        Map<Integer, Intent> deferredTasks = new LinkedHashMap<>(InstallerBridge.pendingIntents);
        InstallerBridge.pendingIntents.clear();
        for (var onePair : deferredTasks.entrySet()) {
            InstallerBridge.launchInstaller(onePair.getKey(), onePair.getValue());
        }
    }
}
