/*
 * Runs a task and posts its outcome to the host's main handler as a ResultRunnable, in mode 0 with
 * the returned value or in mode 1 with the caught Exception.
 */
package app.melbetra.channel;

import kotlin.jvm.functions.Function0;
import l0.k_2;

public final class InstallRunnable implements Runnable {
    public final Function0 task;
    public final InstallChannelHandler host;
    public final k_2 callback;

    public InstallRunnable(Function0 task, InstallChannelHandler host, k_2 callback) {
        this.task = task;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Object result = task.invoke();
            host.mainHandler.post(new ResultRunnable(callback, result, 0));
        } catch (Exception e) {
            host.mainHandler.post(new ResultRunnable(callback, e, 1));
        }
    }
}
