package m0;

/**
 * Stand-in for the Flutter embedding's method and event channels (not the real embedding): a
 * named channel on the messenger {@code a}, with the codec {@code c}.
 */
public final class g_2 {
    public final e_2 a;
    public final String b;
    public final h_2 c = new h_2();

    public g_2(e_2 a, String b) {
        this.a = a;
        this.b = b;
    }

    /** Calls a method on the Dart side; the reply, if not null, gets its answer. */
    public void a(String method, Object arguments, l0.k_2 reply) {
        a.f(b, new b0.a_2(method, arguments), reply);
    }

    public void setMethodCallHandler(k_2 handler) {
        a.setHandler(b, handler);
    }

    public void setStreamHandler(i_2 handler) {
        a.setHandler(b, new d0.f0_2(this, handler));
    }
}
