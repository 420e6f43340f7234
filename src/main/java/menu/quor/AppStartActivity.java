/*
 * Decides the first screen after launch, driven by local broadcasts rather than by onCreate
 * itself. onCreate registers two receivers, one for the user-updated notification and one for the
 * user-null notification, then rebuilds the session singleton and initializes the view helper.
 * When a broadcast arrives, the receivers pick one of four routes: campus selection for a new
 * user, phone verification, email verification, or home. Each route starts the next activity and
 * finishes this one. newUserStarted keeps the new-user route from running twice.
 */
package menu.quor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import menu.quor.home.HomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;

import garteto.AppLog;
import garteto.AppSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.User;
import garteto.ViewHelper;

import singletons.MyInstanceIDService;

public class AppStartActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set on the first call to startNewUserFlow, after which later calls return at once, so two
     * null-user broadcasts open only one campus screen.
     */
    public boolean newUserStarted = false;

    public final BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routed already: the refreshed user's broadcast below arrives after that.
            if (isFinishing()) return;
            // The user is read before refreshUser, so all routing below uses this snapshot, not
            // the refreshed object.
            User myUser = AppSession.getInstance().getUser();
            AppSession.getInstance().refreshUser();
            if(myUser == null) {
                AppSession.getInstance().clearUser();
                routeNewUser(AppStartActivity.this);
                AppLog.log("received callback from mUserUpdatedReceiver - user obj null");
                return;
            }

            AppLog.log("received callback from mUserUpdatedReceiver - start activity - user obj found");

            final boolean isPhoneConfirmed = myUser.isPhoneVerified();
            final boolean isEmailConfirmed = myUser.isEmailVerified();

            // Phone is checked first. A user with neither phone nor email verified goes to phone
            // verification, and email verification is reached only once the phone is verified.
            if (isPhoneConfirmed && isEmailConfirmed) {
                routeReturningUser(AppStartActivity.this);
            } else if (!isPhoneConfirmed) {
                routePhoneNotConfirmed(AppStartActivity.this);
            } else {
                routeEmailNotConfirmed(AppStartActivity.this);
            }
        }
    };

    /**
     * No isFinishing check here, so a repeated call into the new-user route is stopped by
     * newUserStarted instead.
     */
    public final BroadcastReceiver userNullReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mUserNullReceiver - activity");
            routeNewUser(AppStartActivity.this);
        }
    };

    /**
     * The static route helpers only forward to the matching instance method on the given activity.
     */
    public static void routeNewUser(AppStartActivity activity) {
        activity.startNewUserFlow();
    }

    public static void routeReturningUser(AppStartActivity activity) {
        activity.startReturningUserFlow();
    }

    public static void routePhoneNotConfirmed(AppStartActivity activity) {
        activity.startPhoneVerification();
    }

    public static void routeEmailNotConfirmed(AppStartActivity activity) {
        activity.startEmailVerification();
    }

    public final void startEmailVerification() {
        AppLog.log("appstart activity -- emailNotConfirmedUser");
        Intent intent = new Intent(this, RegisterDetailsActivity.class);
        // Both verification routes open the same activity and differ only in this "frag" extra,
        // which is "emailverify" here and "phone" in startPhoneVerification.
        intent.putExtra("frag", "emailverify");
        startActivity(intent);
        finish();
    }

    public final void startNewUserFlow() {
        if(newUserStarted) return;
        newUserStarted = true;

        AppLog.log("appstart activity -- new user");

        Intent intent = new Intent(this, StartSelectCampusActivity.class);
        startActivity(intent);
        finish();
    }

    public final void startPhoneVerification() {
        AppLog.log("appstart activity -- phoneNotConfirmedUser");
        Intent intent = new Intent(this, RegisterDetailsActivity.class);
        intent.putExtra("frag", "phone");
        startActivity(intent);
        finish();
    }

    public final void registerReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(userUpdatedReceiver, new IntentFilter("notification_mediator_user_updated"));
            LocalBroadcastManager.getInstance(this).registerReceiver(userNullReceiver, new IntentFilter("notification_mediator_user_null"));
        } catch(Exception ignored) {

        }
    }

    public final void startReturningUserFlow() {
        AppLog.log("appstart activity -- returningUser");

        // Only the returning-user route registers the device, and it does so before opening home.
        MyInstanceIDService.registerDevice(this);

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public final void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userNullReceiver);
        } catch(Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.log("AppStartActivity on create called");

        // Receivers are registered before the session is reset and recreated, so any broadcast
        // sent from then on reaches them.
        registerReceivers();

        AppSession.resetInstance();
        AppSession.getInstance();
        ViewHelper.getInstance().initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerReceivers in onCreate, and exceptions from either
        // call are swallowed.
        unregisterReceivers();
        AppLog.log("appstart - destroy called");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log("appstart - pause called");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log("appstart - resume called");
    }
}
