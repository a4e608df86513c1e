package app.resources2;

/**
 * Resource ID constants.
 */
public final class StringIds {

    /**
     * Compile-time constant: callers inline this value, so recompile them after changing it.
     */
    public static final int stringId = 2131034148;
}
