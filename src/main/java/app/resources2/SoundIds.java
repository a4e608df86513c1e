package app.resources2;

import app.R;

/**
 * Notification sound resource ids, one per name the code reads.
 */
public final class SoundIds {

    public static final int chimes = R.raw.chimes;
    public static final int fairy = R.raw.fairy;
    public static final int pipe = R.raw.pipe;
    public static final int railroad = R.raw.railroad;
    public static final int whistle = R.raw.whistle;
}
