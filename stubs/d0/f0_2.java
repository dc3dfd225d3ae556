package d0;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the Flutter embedding's event channel request handler (not the real embedding):
 * answers the Dart side's "listen" and "cancel" on the channel {@code d}; {@code c} holds the
 * active sink.
 */
public final class f0_2 implements m0.k_2 {
    public final AtomicReference<m0.f_2> c = new AtomicReference<>();
    public final m0.g_2 d;
    private final m0.i_2 handler;

    public f0_2(m0.g_2 d, m0.i_2 handler) {
        this.d = d;
        this.handler = handler;
    }

    @Override
    public void k(b0.a_2 call, l0.k_2 reply) {
        if ("listen".equals(call.c)) {
            m0.f_2 sink = new m0.f_2(this);
            // A repeated listen swaps the sink without onCancel, unlike Flutter's EventChannel,
            // which cancels first.
            c.set(sink);
            handler.onListen(call.arguments, sink);
        } else if ("cancel".equals(call.c)) {
            m0.f_2 sink = c.getAndSet(null);
            if (sink != null) {
                sink.a.set(true);
                handler.onCancel(call.arguments);
            }
        } else {
            reply.b();
            return;
        }
        reply.d(null);
    }
}
