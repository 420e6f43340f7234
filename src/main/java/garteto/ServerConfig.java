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

    // The hosted backends of the app's instances. The server in use is the setting above, so a
    // campus sign-in page is taken from the server in use unless that is one of these.
    public static String getPrimaryServer() {
        return "https://api-one.example/api/";
    }

    public static String getSecondaryServer() {
        return "https://api-two.example/api/";
    }

    public static String getTertiaryServer() {
        return "https://api-three.example/api/";
    }

    // The key the app sends to the campus sign-in pages.
    public static String getApiKey() {
        return "quor-android";
    }
}
