/*
 * Runs on the main handler after InstallRunnable and hands a task's outcome to the callback: mode
 * 0 passes the value to d, and any other mode reports INSTALLER_ERROR.
 */
package app.melbetra.channel;

import l0.k_2;

/**
 * Delivers a task's value (mode 0) or its exception as an INSTALLER_ERROR (other modes).
 */
public final class ResultRunnable implements Runnable {
    public final k_2 callback;
    public final int mode;
    public final Object value;

    public ResultRunnable(k_2 callback, Object value, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.d(this.value);
                return;
            default:
                String message = ((Exception) this.value).getMessage();
                // A null message falls back to the class name, so a bare NullPointerException
                // reports "NullPointerException".
                if (message == null) {
                    message = ((Exception) this.value).getClass().getSimpleName();
                }
                this.callback.a("INSTALLER_ERROR", message, null);
                return;
        }
    }
}
