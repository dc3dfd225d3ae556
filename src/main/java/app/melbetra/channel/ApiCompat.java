/*
 * Static one-call helpers for platform APIs from newer SDK levels, none of which keeps state. The
 * ImageReader.Builder helpers each set one option on a builder made by newImageReaderBuilder,
 * which the caller still has to build.
 */
package app.melbetra.channel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Static wrappers around platform APIs from newer SDK levels.
 */
public abstract class ApiCompat {

    public static PackageManager.ResolveInfoFlags createResolveFlags() {
        // No flag bits are set, which matches the plain default lookup.
        return PackageManager.ResolveInfoFlags.of(0);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static Object getIntentExtra(Intent intent) {
        // Returns the Intent stored under the standard EXTRA_INTENT key through the typed lookup,
        // or null when that extra is absent.
        return intent.getParcelableExtra(
                "android.intent.extra.INTENT", Intent.class
        );
    }

    public static void doNothing() {
    }

    public static void awaitFence(final SyncFence fence) {
        // Blocks the calling thread with no timeout until the fence signals.
        fence.awaitForever();
    }

    public static void limitMaxImages(ImageReader.Builder builder) {
        // At most seven images can be acquired from the reader at the same time.
        builder.setMaxImages(7);
    }

    public static void setVisible(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void registerBackCallback(
            OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void setPrivateFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setUsageFlags(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}
