package garteto;

import android.app.Activity;

import java.lang.ref.WeakReference;

// The screen in front: each screen reports itself when it resumes; written to the app log.
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void track(Activity activity) {
        current = new WeakReference<>(activity);
        AppLog.logScreen(activity);
    }

    public Activity getCurrentActivity() {
        return current.get();
    }
}
