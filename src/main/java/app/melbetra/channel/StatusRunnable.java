/*
 * Turns a PackageInstaller status code into one of eight status words and reports it through
 * InstallerBridge.reportStatus, with the session id, message and package name passed on unchanged.
 */
package app.melbetra.channel;

import android.content.pm.PackageInstaller;

public final class StatusRunnable implements Runnable {
    public final int statusCode;
    public final int sessionId;
    public final String message;
    public final String packageName;

    public StatusRunnable(int statusCode, int sessionId, String message, String packageName) {
        this.statusCode = statusCode;
        this.sessionId = sessionId;
        this.message = message;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        String status;
        // Every case ends in break, so case order has no effect; for example,
        // STATUS_FAILURE_ABORTED (3) gives "cancelled" and STATUS_FAILURE_STORAGE (6) gives
        // "storage".
        switch (this.statusCode) {
            case PackageInstaller.STATUS_SUCCESS:
                status = "success";
                break;
            // STATUS_FAILURE and any unlisted code, such as -1 or 8, are reported as "failure".
            case PackageInstaller.STATUS_FAILURE:
            default:
                status = "failure";
                break;
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                status = "blocked";
                break;
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                status = "cancelled";
                break;
            case PackageInstaller.STATUS_FAILURE_INVALID:
                status = "invalid";
                break;
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                status = "conflict";
                break;
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                status = "storage";
                break;
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                status = "incompatible";
                break;
        }
        // reportStatus does nothing when no sink is registered or the sink is closed or replaced,
        // so the status is dropped rather than queued.
        InstallerBridge.reportStatus(this.sessionId, status, this.message, this.packageName);
    }
}
