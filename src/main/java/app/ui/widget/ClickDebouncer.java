/*
 * Reports whether the same target is hit again within 250 ms of its last accepted hit, so a caller
 * can drop double taps.
 */
package app.ui.widget;

public class ClickDebouncer {
    private int lastHash;
    private long lastTime;

    private static final long REPEAT_TIME_IN_MS = 250L;

    /**
     * Targets count as the same when their hash codes are equal. A rejected hit leaves lastTime as
     * it was: with hits at 1000, 1200 and 1300 ms, 1200 is rejected and 1300 is accepted.
     */
    public boolean isRapidRepeat(Object target) {
        int hash = target.hashCode();
        long time = System.currentTimeMillis();
        if (lastHash == hash) {
            if (time - lastTime < REPEAT_TIME_IN_MS) {
                return true;
            }
        } else {
            lastHash = hash;
        }
        lastTime = time;
        return false;
    }

}
