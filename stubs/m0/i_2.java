package m0;

/** Stand-in for the Flutter embedding's event channel stream handler (not the real embedding). */
public interface i_2 {
    /** The Dart side listens: events go to the sink until it is cancelled. */
    void onListen(Object arguments, f_2 sink);

    void onCancel(Object arguments);
}
