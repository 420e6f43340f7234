/*
 * Hosts the registration detail steps as fragments that take turns in one container. onCreate
 * picks the first step from the session user's verification state and the session affiliations.
 * After that, each fragment calls back through its listener methods here to move on: programs or
 * phone, phone verify, promo or permissions, and finally home or welcome. Most later steps replace
 * the container content and push a named back stack entry. A toolbar FAQ bar opens the support
 * screen, with a one-second guard against double taps.
 */
package menu.quor.register.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import menu.quor.WelcomeActivity;
import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;

import garteto.User;
import garteto.FeatureFlags;
import garteto.ResourceIds2;
import garteto.AppLog;
import garteto.ApiClient;
import garteto.LayoutIds;
import garteto.AffiliationsFragment;
import garteto.CampusListFragment;
import garteto.AnimIds;
import garteto.EmailVerifyFragment;
import garteto.PermissionsFragment;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.PhoneFragment;
import garteto.PhoneVerifyFragment;
import garteto.ProgramsFragment;
import garteto.PromoFragment;
import garteto.ViewHelper;

/**
 * Implements the listener of every step fragment, so the fragments never swap steps themselves and
 * all navigation is decided here.
 */
public class RegisterDetailsActivity extends AppCompatActivity implements CampusListFragment.CampusListListener,
        AffiliationsFragment.AffiliationsListener, ProgramsFragment.ProgramsListener, PhoneFragment.PhoneListener,
        PhoneVerifyFragment.PhoneVerifyListener, EmailVerifyFragment.EmailVerifyListener, PromoFragment.PromoListener,
        PermissionsFragment.PermissionsListener {

    /**
     * Both views are looked up in onCreate, so setHeaderText and setupFaqBar must not run before
     * it.
     */
    public RelativeLayout faqBar;
    public TextView titleView;
    public final BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from " + "getcampus");
        }
    };
    /**
     * Debounce flag for the FAQ bar. The click listener sets it and a runnable posted to the bar
     * clears it 1000 ms later.
     */
    public boolean clickLocked = false;

    /**
     * Static entry point used by the FAQ bar click listener to reach the private method below.
     */
    public static void launchSupport(RegisterDetailsActivity registerDetailsActivity) {
        registerDetailsActivity.openSupportHome();
    }

    private void openSupportHome() {
        startActivity(new Intent(this, SupportHomeActivity.class));
        // Must follow startActivity so the custom enter and exit animations apply to that launch.
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    @Override
    public void showPhone() {
        Fragment fragment = new PhoneFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whichever step is showing. The tag "Phone" is also what onBackPressed
        // searches for to block back while this step is visible.
        transaction.replace(ResourceIds2.fragmentContainer, fragment, "Phone");
        transaction.addToBackStack("Phone");
        transaction.commit();
    }

    public void setupFaqBar() {
        // The title adjustment and the accessibility label are applied only for the alternate
        // layout; otherwise the bar is left as onCreate styled it.
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.adjustTitle(titleView, this);
        ViewHelper.setContentDescription(faqBar, "Frequently Asked Questions");
    }

    @Override
    public void openWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        // Finishing drops the registration screen, so back from the welcome screen does not return
        // here.
        finish();
    }

    @Override
    public void setHeaderText(String title) {
        // The title is upper-cased before display, for example "Your phone" becomes "YOUR PHONE".
        // A null title throws here.
        titleView.setText(title.toUpperCase());
    }

    @Override
    public void showPromo() {
        // With the flag off, the promo step is skipped entirely and the flow goes straight to
        // permissions.
        if (FeatureFlags.hasFeatureWithKey("FEA_REGISTER_SHOWENTERPROMO")) {
            Fragment fragment = new PromoFragment();
            fragment.setArguments(new Bundle());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ResourceIds2.fragmentContainer, fragment, "Promo");
            transaction.addToBackStack("Promo");
            transaction.commit();
        } else {
            showPermissions();
        }
    }

    @Override
    public void showPrograms() {
        // A null or empty programs list makes this step fall through to the phone step, so callers
        // can always call showPrograms.
        if (AppSession.getInstance().getPrograms() == null || AppSession.getInstance().getPrograms().size() == 0) {
            showPhone();
            return;
        }
        Fragment fragment = new ProgramsFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.fragmentContainer, fragment, "Programs");
        transaction.addToBackStack("Programs");
        transaction.commit();
    }

    @Override
    public void showPhoneVerify() {
        Fragment fragment = new PhoneVerifyFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.fragmentContainer, fragment, "Phone Verify");
        transaction.addToBackStack("Phone Verify");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Lookups are by the tags used when each step was added or replaced; a step never shown
        // yields null, which the check below treats as not visible.
        Fragment phoneFragment = getSupportFragmentManager().findFragmentByTag("Phone");
        Fragment affiliationsFragment = getSupportFragmentManager().findFragmentByTag("Affiliations");
        Fragment promoFragment = getSupportFragmentManager().findFragmentByTag("Promo");
        // Back only proceeds when none of the phone, affiliations or promo steps is active
        if ((phoneFragment == null || !phoneFragment.isVisible()) && ((affiliationsFragment == null || !affiliationsFragment.isVisible()) && (promoFragment == null || !promoFragment.isVisible()))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityRegisterDetails);
        AppLog.logScreen(this);
        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        titleView = findViewById(ResourceIds2.toolbarTitle);
        ThemeUtils.styleTitle(titleView);
        faqBar = findViewById(ResourceIds2.faqBar);
        faqBar.getBackground().setColorFilter(ThemeUtils.primaryColor(), PorterDuff.Mode.SRC_ATOP);
        // Steps are only chosen, and the FAQ listener only attached, when the layout actually
        // contains the fragment container.
        if (findViewById(ResourceIds2.fragmentContainer) != null) {

            Bundle extras = getIntent().getExtras();
            String frag = null;
            if (extras != null) {
                // Only whether "frag" is present matters below: any value suppresses the
                // affiliations step.
                frag = extras.getString("frag");
            }

            User user = AppSession.getInstance().getUser();
            boolean phoneVerified = user != null && user.isPhoneVerified();
            boolean emailVerified = user != null && user.isEmailVerified();

            // The affiliations step comes first, but only on a plain launch (no "frag" extra),
            // with at least one affiliation and the user's phone_verified field at 0. Otherwise
            // both verified goes to promo, then an unverified phone, then an unverified email.
            if (savedInstanceState != null || user == null) {
                // On recreation, no first step is chosen again; this method only picks one on the
                // first launch. With no user in the session, no step is shown at all.
            } else if (frag == null && AppSession.getInstance().getAffiliations() != null && AppSession.getInstance().getAffiliations().size() > 0 && AppSession.getInstance().getUser().phone_verified == 0) {
                Fragment affiliationsFragment = new AffiliationsFragment();
                affiliationsFragment.setArguments(getIntent().getExtras());
                // Added without a back stack entry, so this first step is the base of the stack.
                // Back here is still swallowed by onBackPressed, because it is the affiliations
                // tag.
                getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, affiliationsFragment, "Affiliations").commit();
            } else if (phoneVerified && emailVerified) {
                // Unlike the other first steps, promo or permissions is shown by replace with a
                // back stack entry, even as the first step.
                showPromo();
            } else if (!phoneVerified) {
                Fragment phoneFragment = new PhoneFragment();
                phoneFragment.setArguments(getIntent().getExtras());
                // The intent extras are passed on to the first step, while steps opened later by
                // the listener methods get an empty Bundle.
                getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, phoneFragment, "Phone").commit();
            } else if (!emailVerified) {
                Fragment emailVerifyFragment = new EmailVerifyFragment();
                emailVerifyFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, emailVerifyFragment, "emailverify").commit();
            }
            // The listener also stays attached on recreation, because it sits outside the
            // first-step branch.
            faqBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores repeated taps for one second
                    if(clickLocked) return;
                    clickLocked = true;
                    RegisterDetailsActivity.launchSupport(RegisterDetailsActivity.this);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 1000L);
                }
            });
        }
        // Runs whether or not the container exists.
        setupFaqBar();
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showPermissions() {
        Fragment fragment = new PermissionsFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.fragmentContainer, fragment, "Permissions");
        // A back press from permissions pops this entry and returns to the previous step, since
        // only phone, affiliations and promo block back.
        transaction.addToBackStack("Permissions");
        transaction.commit();
    }

    @Override
    public void onSkipped() {

    }

    @Override
    public void openHome() {
        // Registration is flagged complete before leaving, so it is already recorded when the home
        // screen starts.
        new ApiClient(null).setRegistrationComplete(true);
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so neither this activity nor any earlier
        // screen stays behind home. finish then ends this instance as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
