package garteto;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import singletons.MyApplication;

// The one session: the signed-in user (with the token the server knows them by), their campus, and
// what the screens store and read back. The user, campus and app settings are kept in the app's
// SharedPreferences, so a new session (a restart) starts with them.
public class AppSession {

    private static AppSession instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private User user;
    private Campus campus;
    private AppSettings appSettings;
    private final List<Challenge> challengeList = new ArrayList<>();

    private AppSession() {
        prefs = MyApplication.getAppContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        user = gson.fromJson(prefs.getString("user", null), User.class);
        campus = gson.fromJson(prefs.getString("campus", null), Campus.class);
        appSettings = gson.fromJson(prefs.getString("app_settings", null), AppSettings.class);
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    // The next getInstance() builds the session again from what is saved.
    public static synchronized void resetInstance() {
        instance = null;
    }

    private void save(String key, Object value) {
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        save("user", user);
    }

    public Campus getCampus() {
        return campus;
    }

    public void setSelectedCampus(Campus campus) {
        this.campus = campus;
        save("campus", campus);
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        save("app_settings", appSettings);
    }

    public List<Challenge> getChallengeList() {
        return challengeList;
    }
}
