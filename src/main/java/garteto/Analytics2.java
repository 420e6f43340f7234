package garteto;

import android.content.Context;

// Named events, written to the app log.
public class Analytics2 {

    public static void logEvent(String name, Context context) {
        AppLog.log("event: " + name);
    }
}
