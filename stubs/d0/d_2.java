package d0;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter embedding's activity (not the real embedding: no engine draws here).
 * When created it makes the messenger, hands it to configureChannels and sets up the platform
 * channel {@code b} ("flutter/platform") with its system UI visibility listener.
 */
public class d_2 extends Activity {
    public m0.e_2 messenger;
    public b0.a_2 b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new m0.e_2();
        configureChannels(messenger);
        b = new b0.a_2(new m0.g_2(messenger, "flutter/platform"), null);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new io.flutter.plugin.platform.c_2(this));
    }

    /** Registers the app's channels on the messenger. */
    public void configureChannels(m0.e_2 messenger) {
    }
}
