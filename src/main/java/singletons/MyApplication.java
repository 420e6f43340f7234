package singletons;

import android.app.Application;
import android.content.Context;

// The app's Application (named in the manifest): holds the app context for the classes that take none.
public class MyApplication extends Application {

    private static Context context;
    // Set when a push message opened the app: Home then goes back once to where it was.
    public static boolean launchedFromPush;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
