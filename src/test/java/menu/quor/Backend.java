package menu.quor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ServerConfig;
import garteto.User;
import server.StandInServer;

// Tests' access to the backend stand-in, run in-process, and to the app's calls to it.
public final class Backend {

    // A fresh stand-in on a free port, with the app pointed at it and no one signed in.
    public static StandInServer start() throws Exception {
        // A call the last test left unanswered: let its request end, drop its answer from the main
        // thread's queue (as the test's end dropped those posted before) and count no call pending.
        Field background = ApiClient.class.getDeclaredField("background");
        background.setAccessible(true);
        ((ExecutorService) background.get(null)).submit(() -> { }).get();
        ShadowPausedLooper.resetLoopers();
        Field unanswered = ApiClient.class.getDeclaredField("unanswered");
        unanswered.setAccessible(true);
        ((AtomicInteger) unanswered.get(null)).set(0);
        StandInServer server = StandInServer.start(0);
        ServerConfig.setCurrentServer(server.url());
        AppSession.resetInstance();
        // The broadcast manager is a process-wide singleton: forget the last test's receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Picasso is one too: the loopers' reset can drop a load's first stats message, and the
        // second then stops its stats thread for every later test. Each test gets its own.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        return server;
    }

    // Runs the main thread until every ApiClient call is answered and its broadcasts delivered.
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        } while (ApiClient.isBusy() && System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    // An account made through the app's own registration call on the seeded campus 1; it is then
    // the session's user. Password "secret1".
    public static User register(String firstName, String email) throws InterruptedException {
        new ApiClient(null).registerWithEmail(firstName, "Tester", email, "secret1", 1);
        settle();
        return AppSession.getInstance().getUser();
    }
}
