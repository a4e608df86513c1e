/*
 * Three connect and read timeout pairs in milliseconds; RemoteApi uses SHORT for login and version
 * checks and LONG for configuration.
 */
package app.config;

public enum Timeout {
    SHORT(4000, 15000),
    NORMAL(7000, 15000),
    LONG(30000, 30000);

    final int connectTimeoutMs;
    final int readTimeoutMs;

    Timeout(final int connectTimeoutMs, final int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }
}
