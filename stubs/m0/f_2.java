package m0;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Flutter embedding's event sink (not the real embedding): {@code a} is set once
 * it has ended, {@code b} is the event channel that made it.
 */
public final class f_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public final d0.f0_2 b;

    public f_2(d0.f0_2 b) {
        this.b = b;
    }
}
