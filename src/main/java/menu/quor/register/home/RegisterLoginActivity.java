/*
 * Hosts a LoginFragment and routes the user once login succeeds. The fragment's result arrives as
 * a "loginwithemailandpassword" local broadcast, received only between onResume and onPause.
 * onLoginSuccess registers the device and picks home, phone verification or email verification
 * from the session user. The fragment can change the header through onTitleChanged, and a FAQ row
 * opens support.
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

import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.User;
import garteto.AppLog;
import garteto.ApiClient;
import garteto.LayoutIds;
import garteto.AnimIds;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.LoginFragment;
import garteto.ViewHelper;

import singletons.MyInstanceIDService;

public class RegisterLoginActivity extends AppCompatActivity implements LoginFragment.TitleListener
{
    public TextView titleView;
    public RelativeLayout faqLayout;

    public final BroadcastReceiver mUserLogin = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { AppLog.debug("received callback from LoginReceiver"); onLoginSuccess(); } };

    /**
     * registerDevice runs before the null user check, so it runs even when there is no user. Both
     * checks verified goes home; unverified phone goes to phone verification whatever the email
     * state; a verified phone with unverified email goes to email verification.
     */
    public void onLoginSuccess()
    {
        MyInstanceIDService.registerDevice(this);
        AppSession session = AppSession.getInstance();
        User user = session.getUser();
        if (user == null) { return; }
        AppLog.debug("loginSuccess reglogin activity");
        boolean phoneVerified=user.isPhoneVerified();
        boolean emailVerified=user.isEmailVerified();
        if (phoneVerified && emailVerified) { goHome(); }
        else if (!phoneVerified) { openPhoneVerification(); }
        else { openEmailVerification(); }
    }
    /**
     * The clear-task flags make the verification screen the new root, so back cannot return to
     * login.
     */
    private void openEmailVerification()
    {
        AppLog.debug("reglogin activity -- emailNotConfirmedUser");
        Intent emailVerificationIntent = new Intent(RegisterLoginActivity.this, RegisterDetailsActivity.class);
        emailVerificationIntent.putExtra("frag","emailverify");
        emailVerificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(emailVerificationIntent); finish();
    }
    private void openPhoneVerification()
    {
        AppLog.debug("reglogin activity -- phoneNotConfirmedUser");
        Intent phoneVerificationIntent = new Intent(RegisterLoginActivity.this, RegisterDetailsActivity.class);
        phoneVerificationIntent.putExtra("frag","phone");
        phoneVerificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(phoneVerificationIntent); finish();
    }
     
    /**
     * Opened on top without finish, so back from support returns here.
     */
    private void openSupportHome()
    {
        Intent supportIntent = new Intent(this,SupportHomeActivity.class);

        startActivity(supportIntent);
        overridePendingTransition(AnimIds.activity_in, AnimIds.activity_out);
    }
    
    /**
     * The token login is started without waiting for it, and the cleared task leaves HomeActivity
     * as the only activity.
     */
    private void goHome()
    {
        ApiClient client = new ApiClient(null);
        client.loginWithToken(true);
        Intent homeIntent=new Intent(RegisterLoginActivity.this,HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Blocks FAQ taps for one second after each one, so a double tap does not open support twice.
     */
    public boolean navigationInProgress = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_registerlogin);
        AppLog.initActivity(this);
        Toolbar toolbar = findViewById(ResourceIds2.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        titleView = findViewById(ResourceIds2.titletext);
        ThemeUtils.styleTitle(titleView);
        // The header starts as "LOGIN"; the fragment may replace it later through this same
        // method.
        onTitleChanged("LOGIN");
        faqLayout=findViewById(ResourceIds2.support_rl);
        // The FAQ row's background is tinted with the theme's primary colour, drawn over its
        // original pixels.
        faqLayout.getBackground().setColorFilter(ThemeUtils.primaryColor(), PorterDuff.Mode.SRC_ATOP);
        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a duplicate; the fragment receives this activity's extras as
        // arguments.
        if (findViewById(ResourceIds2.reglogin_frame) != null && savedInstanceState == null)
        {
            LoginFragment reglogin = new LoginFragment();
            reglogin.setArguments(getIntent().getExtras());
	    getSupportFragmentManager().beginTransaction().add(ResourceIds2.reglogin_frame, reglogin).commit();
        }
        faqLayout.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (navigationInProgress) { return; }
                navigationInProgress = true;
                openSupportHome();
                view.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        navigationInProgress = false;
                    }
                }, 1000);
            }
        });
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));
        setupFaqLink();
    }

    /**
     * Does nothing unless the alternate layout is in use; then it adjusts the title and gives the
     * FAQ row a spoken description.
     */
    public void setupFaqLink()
    {
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }
        ViewHelper.adjustTitle(titleView,this);
        ViewHelper.setContentDescription(faqLayout,"Frequently Asked Questions");
    }

    @Override
    public void onTitleChanged(String title) { titleView.setText(title.toUpperCase()); }

    @Override
    public void onDestroy(){super.onDestroy(); };

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserLogin);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Register the login receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserLogin,new IntentFilter("loginwithemailandpassword"));
    }

    @Override public void onSaveInstanceState(Bundle outState) {super.onSaveInstanceState(outState); }

    @Override public void onBackPressed()
    {
        // With fragment back-stack entries the top one is popped and the activity stays; otherwise
        // it finishes with the reverse transition.
        if(getFragmentManager().getBackStackEntryCount()>0) {getFragmentManager().popBackStack(); return; }
        super.onBackPressed();
        overridePendingTransition(AnimIds.activity_in_reverse, AnimIds.activity_holder);
    }
}
