/*
 * Turns a package-installer status broadcast into a task posted on InstallerBridge's main-thread
 * handler. A pending-user-action status forwards the session's confirmation intent; any other
 * status forwards the status code, session id, message and package name.
 */
package app.melbetra.installer;

import app.melbetra.channel.ApiCompat;
import app.melbetra.channel.DeferredCallRunnable;
import app.melbetra.channel.StatusRunnable;
import app.melbetra.channel.InstallerBridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

/**
 * Receives the install session's status and passes it to the main thread.
 */
public final class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a broadcast without a session id. A missing status defaults to STATUS_FAILURE,
        // so it is reported as a failure rather than treated as pending.
        var sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        var status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // From Android 13 the intent extra is read through ApiCompat, because the untyped
            // getParcelableExtra is deprecated there.
            var confirmIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? (Intent) ApiCompat.getIntentExtra(intent)
                    : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
            InstallerBridge.mainHandler.post(new DeferredCallRunnable(confirmIntent, sessionId, 0));
        } else {
            InstallerBridge.mainHandler.post(new StatusRunnable(
                    status,
                    sessionId,
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE),
                    intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)));
        }
    }
}
