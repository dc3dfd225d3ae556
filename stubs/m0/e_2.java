package m0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Stand-in for the Flutter embedding's binary messenger (not the real embedding: no engine, no
 * Dart, no codec bytes). Messages travel in-process as Java objects between the Java handlers and
 * the Dart side, whose part the start example and the tests play.
 */
public final class e_2 {
    private final Map<String, k_2> handlers = new ConcurrentHashMap<>();
    private final Map<String, BiConsumer<Object, l0.k_2>> listeners = new ConcurrentHashMap<>();

    /** Sends a message to whoever listens on the channel on the Dart side. */
    public void f(String channel, Object message) {
        f(channel, message, null);
    }

    /** As f, with a reply for the Dart side's answer, or null when none is wanted. */
    public void f(String channel, Object message, l0.k_2 reply) {
        BiConsumer<Object, l0.k_2> listener = listeners.get(channel);
        if (listener != null) listener.accept(message, reply);
    }

    /** The Java handler of the Dart side's calls on the channel. */
    public void setHandler(String channel, k_2 handler) {
        handlers.put(channel, handler);
    }

    /** Dart side: receives what Java sends on the channel. */
    public void listen(String channel, BiConsumer<Object, l0.k_2> listener) {
        listeners.put(channel, listener);
    }

    /**
     * Dart side: calls a method on the channel. A channel with no handler answers not implemented,
     * and a handler that throws ends as an error reply, so the Dart side is never left waiting.
     */
    public void send(String channel, b0.a_2 call, l0.k_2 reply) {
        k_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.b();
            return;
        }
        try {
            handler.k(call, reply);
        } catch (Exception e) {
            reply.a("error", e.getMessage(), e.toString());
        }
    }
}
