package garteto;

import android.content.Context;
import android.content.SharedPreferences;

import singletons.MyApplication;

// The backend's address: a setting of the app, by default the backend stand-in on this machine.
public class ServerConfig {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";

    private static SharedPreferences settings() {
        return MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // Base address, ending with "/": a call's name is appended to it.
    public static String getCurrentServer() {
        return settings().getString("server", DEFAULT_SERVER);
    }

    public static void setCurrentServer(String url) {
        settings().edit().putString("server", url).apply();
    }
}
