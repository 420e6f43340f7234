package garteto;

import android.content.Context;

// Named events, written to the app log.
public class Analytics2 {

    public static void logEvent(String name, Context context) {
        AppLog.log("event: " + name);
    }

    // An event with a value, e.g. a rating.
    public static void logEvent(String name, double value, Object item, Context context) {
        AppLog.log("event: " + name + " value: " + value + (item == null ? "" : " item: " + item));
    }

    // An order being placed, then each of its items.
    public static void beginOrderTracking(Context context) {
        AppLog.log("event: order placed");
    }

    public static void logOrderedItem(String name, int value, MenuItem2 item, Context context) {
        AppLog.log("event: " + name + " value: " + value + (item == null ? "" : " item: " + item.name));
    }
}
