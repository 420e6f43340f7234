/*
 * Hosts the first registration step: a RegisterHomeFragment in a container, a title bar the
 * fragments can change through onTitleChanged, and a support button. Results arrive as local
 * broadcasts registered only between onResume and onPause. A finished email registration opens the
 * details screen and a completed email login goes home. Each of these registers the device first
 * and finishes this activity.
 */
package menu.quor.register.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;

import garteto.ViewHelper;
import garteto.AppLog;
import garteto.AnimIds;
import garteto.ApiClient;
import garteto.ResourceIds2;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.RegisterHomeFragment;
import garteto.RegisterStepFragment;
import garteto.ThemeUtils;

import singletons.MyInstanceIDService;

public class RegisterHomeActivity extends AppCompatActivity implements RegisterHomeFragment.Listener, RegisterStepFragment.Listener {
    public final BroadcastReceiver registerEmailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from registeremail");
            RegisterHomeActivity.this.showRegisterDetails();
        }
    };
    public final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from LoginReceiver");
            RegisterHomeActivity.this.goHome();
        }
    };
    /**
     * Set on a support button tap and cleared one second later, so taps in between are ignored.
     */
    public boolean clickLocked = false;
    public TextView titleView;

    public RelativeLayout ctaView;



    private void showSupport() {
        Intent myIntent = new Intent(this, SupportHomeActivity.class);
        this.startActivity(myIntent);
        this.overridePendingTransition(AnimIds.openEnter, AnimIds.openExit);
    }

    @Override
    public void onTitleChanged(String title) {
        // Titles are always shown in upper case; for example, "Get Started" shows as "GET
        // STARTED".
        titleView.setText(title.toUpperCase());
    }

    /**
     * The title is changed and the support button gets its description only when the alternate
     * layout is in use.
     */
    public void setupAccessibility() {
        if( !ViewHelper.useAlternateLayout(getApplicationContext()) ) {
            return;
        }
        ViewHelper.adjustTitle(titleView, this);
        ViewHelper.setContentDescription(ctaView, "Frequently Asked Questions");
    }

    /**
     * Registers the device and starts a token login, then clears the task so back cannot return to
     * registration.
     */
    public void goHome() {
        MyInstanceIDService.registerDevice(this);
        new ApiClient(null).loginWithToken(true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showRegisterDetails() {
        MyInstanceIDService.registerDevice(this);
        // The keyboard is closed before this activity finishes and the details screen opens.
        hideKeyboard();
        startActivity(new Intent(this, RegisterDetailsActivity.class));
        finish();
    }

    /**
     * Any failure, such as a missing root view, is ignored.
     */
    private void hideKeyboard() {
        try {

            RelativeLayout mainView = findViewById(ResourceIds2.rootview);
            AppLog.hideKeyboard(this, mainView);

        } catch (Exception exc) {
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one at a time before back leaves the activity
        // with the close animation.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_register_home);
        ViewHelper.prepareWindow(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));

        titleView = findViewById(ResourceIds2.dining_webview_title);
        ThemeUtils.styleTitle(titleView);

        ctaView = findViewById(ResourceIds2.main_webview_cta_view);
        ctaView.getBackground().setColorFilter(ThemeUtils.primaryColor(), PorterDuff.Mode.SRC_ATOP);

        onTitleChanged("Get Started");

        // Adds the first fragment only on a fresh start, because after recreation the fragment
        // manager restores it. The intent extras are passed on as its arguments.
        if (findViewById(ResourceIds2.fragment_container) != null && savedInstanceState == null) {
            Fragment fragment = new RegisterHomeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragment_container, fragment).commit();
        }

        ctaView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                callShowSupport(RegisterHomeActivity.this);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
            }
        });

        setupAccessibility();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are active only while the screen is visible, so broadcasts sent while it is
        // paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(registerEmailReceiver, new IntentFilter("registerwithemail"));
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("loginwithemailandpassword"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registerEmailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void callShowSupport(final RegisterHomeActivity registerHomeActivity) {
        registerHomeActivity.showSupport();
    }

}
