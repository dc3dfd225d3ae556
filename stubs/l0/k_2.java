package l0;

/** Stand-in for the Flutter embedding's method call reply (not the real embedding). */
public interface k_2 {
    /** Success with a value. */
    void d(Object value);

    /** An error with its code, message and details. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();
}
