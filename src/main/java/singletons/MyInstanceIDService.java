package singletons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import garteto.ApiClient;
import garteto.AppSession;

// The device's push token and its registration with the backend. No push service runs here, so the
// token is a stand-in value made once per install; sending it to the backend is real.
public class MyInstanceIDService {

    public static String getToken(Context context) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String token = settings.getString("device_token", null);
        if (token == null) {
            token = "device-" + UUID.randomUUID();
            settings.edit().putString("device_token", token).apply();
        }
        return token;
    }

    // Sends the token to the backend for the signed-in user (none: nothing to register).
    public static void registerDevice(Context context) {
        if (AppSession.getInstance().getUser() != null) {
            new ApiClient(null).registerDevice(getToken(context));
        }
    }
}
