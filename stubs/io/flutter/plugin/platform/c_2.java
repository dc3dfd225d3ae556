package io.flutter.plugin.platform;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.melbetra.channel.DeferredCallRunnable;

/**
 * Stand-in for the Flutter embedding's system UI visibility listener (not the real embedding):
 * reports each change on the main thread through DeferredCallRunnable.
 */
public final class c_2 implements View.OnSystemUiVisibilityChangeListener {
    public final d0.d_2 b;

    public c_2(d0.d_2 b) {
        this.b = b;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        new Handler(Looper.getMainLooper()).post(new DeferredCallRunnable(this, visibility, 1));
    }
}
