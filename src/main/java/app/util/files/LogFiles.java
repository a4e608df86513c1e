package app.util.files;

import java.io.File;

/**
 * File helpers for the log files.
 */
public final class LogFiles {

    private LogFiles() {
    }

    /**
     * Deletes the file, or the directory with everything in it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

}
