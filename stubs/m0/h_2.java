package m0;

import java.util.Collections;

/**
 * Stand-in for the Flutter embedding's method codec (not the real embedding): no bytes, a success
 * envelope is a one-element list holding the value.
 */
public final class h_2 {
    public Object d(Object value) {
        return Collections.singletonList(value);
    }
}
