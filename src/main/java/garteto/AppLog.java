package garteto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import singletons.MyApplication;

// The app's log, and the messages shown to the user (a Toast on the current screen).
public class AppLog {

    private static final String TAG = "Quor";
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    // Remembers the screen the messages are shown on.
    public static void initActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void showMessage(String message) {
        Activity activity = currentActivity.get();
        Context context = activity != null ? activity : MyApplication.getAppContext();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        log("message: " + message);
    }

    public static void showError(String message) {
        showMessage(message);
    }

    // A field's caption: bold, in the inactive colour until its field gets the focus.
    public static void styleLabel(TextView label) {
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(ThemeUtils.inactiveColor());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
