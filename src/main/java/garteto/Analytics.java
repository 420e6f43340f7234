package garteto;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

// Timed events, written to the app log.
public class Analytics {

    private static final Map<AnalyticsEvent, Long> started = new EnumMap<>(AnalyticsEvent.class);

    public static synchronized void start(AnalyticsEvent event) {
        started.put(event, System.currentTimeMillis());
        AppLog.log("analytics: start " + event);
    }

    // An event with what it concerns (ids, a level...).
    public static synchronized void start(AnalyticsEvent event, Object... details) {
        started.put(event, System.currentTimeMillis());
        AppLog.log("analytics: start " + event + " " + Arrays.toString(details));
    }

    public static synchronized void complete(AnalyticsEvent event) {
        Long start = started.remove(event);
        long millis = start == null ? 0 : System.currentTimeMillis() - start;
        AppLog.log("analytics: complete " + event + " after " + millis + " ms");
    }

    // A one-off event with what it concerns (source, location, ids, amounts...).
    public static void add(AnalyticsEvent event, Object... details) {
        AppLog.log("analytics: " + event + " " + Arrays.toString(details));
    }
}
