package garteto;

import java.util.EnumMap;
import java.util.Map;

// Timed events, written to the app log.
public class Analytics {

    private static final Map<AnalyticsEvent, Long> started = new EnumMap<>(AnalyticsEvent.class);

    public static synchronized void start(AnalyticsEvent event) {
        started.put(event, System.currentTimeMillis());
        AppLog.log("analytics: start " + event);
    }

    public static synchronized void complete(AnalyticsEvent event) {
        Long start = started.remove(event);
        long millis = start == null ? 0 : System.currentTimeMillis() - start;
        AppLog.log("analytics: complete " + event + " after " + millis + " ms");
    }
}
