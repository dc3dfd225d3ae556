package m0;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the Flutter embedding's method call handler (not the real embedding). */
public interface k_2 {
    void k(b0.a_2 call, l0.k_2 reply) throws IOException, NoSuchAlgorithmException;
}
