package app.support;

public final class Logger {

    /**
     * Only the message is forwarded, which is null for a throwable without one; the stack trace is
     * not passed on.
     */
    public static void logThrowable(Throwable x) {

        logInfo(x.getMessage());

    }

    public static void logInfo(String info) {



    }

    public static void logWarning(String warning) {



    }

}
