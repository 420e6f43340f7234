package garteto;

import android.os.Process;

public final class ProcessInfo {
    /** The uptime in milliseconds at which this process started; fixed for the process's life. */
    public static long getValue() {
        return Process.getStartUptimeMillis();
    }
}
