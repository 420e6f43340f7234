package garteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import singletons.MyApplication;

// The app's client of its backend. A call POSTs its parameters as JSON, with the user's token, to
// ServerConfig.getCurrentServer() + the call's name, off the main thread. Back on the main thread
// it stores the answer where the screens read it and sends the local broadcast named after the
// call in lower case, or that name + "_FAILED" with the server's "message" extra.
// Made with an Activity, a call shows progress on it and the server's error message; made with
// null, it runs silently.
public class ApiClient {

    // What a call does with the server's answer, on the main thread: store it and add extras.
    private interface Answer {
        void store(JsonObject answer, Intent broadcast);
    }

    private static final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger unanswered = new AtomicInteger();
    private static final Gson gson = new Gson();

    private final Activity activity;

    public ApiClient(Activity activity) {
        this.activity = activity;
    }

    // True while a call's answer has not been handled on the main thread yet.
    public static boolean isBusy() {
        return unanswered.get() > 0;
    }

    public void registerWithEmail(String firstName, String lastName, String email, String password, int campusid) {
        call("registerWithEmail", params("first_name", firstName, "last_name", lastName, "email", email,
                "password", password, "campusid", campusid), this::storeAccount);
    }

    public void loginWithEmailAndPassword(String email, String password) {
        call("loginWithEmailAndPassword", params("email", email, "password", password), this::storeAccount);
    }

    // Answered on "applypromoregistration" with the server's "promo_message".
    public void applyPromo(String code) {
        call("applyPromoRegistration", params("promo_code", code), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            broadcast.putExtra("promo_message", answer.get("message").getAsString());
        });
    }

    // An answer carrying the account: the user, their campus and the app settings.
    private void storeAccount(JsonObject answer, Intent broadcast) {
        AppSession session = AppSession.getInstance();
        session.setUser(gson.fromJson(answer.get("user"), User.class));
        session.setSelectedCampus(gson.fromJson(answer.get("campus"), Campus.class));
        session.setAppSettings(gson.fromJson(answer.get("app_settings"), AppSettings.class));
        send(new Intent("notification_mediator_user_updated"));
    }

    private static JsonObject params(Object... namesAndValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add((String) namesAndValues[i], gson.toJsonTree(namesAndValues[i + 1]));
        }
        return params;
    }

    private static void send(Intent broadcast) {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(broadcast);
    }

    private void call(String name, JsonObject params, Answer handler) {
        User user = AppSession.getInstance().getUser();
        if (user != null) {
            params.addProperty("token", user.getLoginToken());
        }
        String url = ServerConfig.getCurrentServer() + name;
        String action = name.toLowerCase(Locale.US);
        ProgressDialog progress = activity == null ? null : ProgressDialog.show(activity, null, "Please wait...", true);
        Handler main = new Handler(Looper.getMainLooper());
        unanswered.incrementAndGet();
        background.execute(() -> {
            JsonObject answer = null;
            String error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                boolean ok = connection.getResponseCode() < 400;
                try (Reader in = new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                    answer = JsonParser.parseReader(in).getAsJsonObject();
                }
                error = ok ? null : answer.get("message").getAsString();
            } catch (Exception e) {
                AppLog.log(name + " failed: " + e);
                error = "Could not reach the server. Please try again.";
            }
            JsonObject result = answer;
            String message = error;
            main.post(() -> {
                try {
                    answered(action, result, message, handler, progress);
                } finally {
                    unanswered.decrementAndGet();
                }
            });
        });
    }

    private void answered(String action, JsonObject answer, String error, Answer handler, ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (error != null) {
            AppLog.log(action + " failed: " + error);
            if (activity != null) {
                AppLog.showError(error);
            }
            send(new Intent(action + "_FAILED").putExtra("message", error));
            return;
        }
        Intent broadcast = new Intent(action);
        handler.store(answer, broadcast);
        send(broadcast);
    }
}
