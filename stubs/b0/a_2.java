package b0;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's method call (not the real embedding): a method name and
 * its arguments. The platform channel's instance carries its channel in {@code c} instead.
 */
public final class a_2 {
    public final Object c;
    public final Object arguments;

    public a_2(Object c, Object arguments) {
        this.c = c;
        this.arguments = arguments;
    }

    /** One argument of a Map of arguments; null when there are none. */
    public Object x(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
