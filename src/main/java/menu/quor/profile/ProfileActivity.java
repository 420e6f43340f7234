/*
 * Fills the profile fields from the session user and campus once, in onCreate, and picks the
 * closing animation from the two intent extras. Nothing refreshes the fields while the screen is
 * open.
 */
package menu.quor.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Campus;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;

// The signed-in user's profile from the session: name, email, phone and campus. Opened from
// Home's drawer ("fromCheckout") and from the challenges ("shouldSlideBack"); it closes with the
// animation matching the way it was opened.
public class ProfileActivity extends AppCompatActivity {
    public TextView titleView;
    public TextView nameText;
    public TextView emailText;
    public TextView phoneText;
    public TextView campusText;
    /**
     * Wins over fromCheckout in onBackPressed when both are set.
     */
    public boolean slideBack = false;
    public boolean fromCheckout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_profile);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("PROFILE");

        slideBack = getIntent().getBooleanExtra("shouldSlideBack", false);
        fromCheckout = getIntent().getBooleanExtra("fromCheckout", false);

        nameText = findViewById(ResourceIds2.name_text);
        emailText = findViewById(ResourceIds2.email_text);
        phoneText = findViewById(ResourceIds2.phone_text);
        campusText = findViewById(ResourceIds2.campus_text);

        User user = AppSession.getInstance().getUser();
        Campus campus = AppSession.getInstance().getCampus();
        // Without a session user or campus the matching fields keep whatever the layout holds.
        if (user != null) {
            nameText.setText(user.first_name + " " + user.last_name);
            emailText.setText(user.email);
            phoneText.setText(user.phone);
            // The phone row is hidden when the phone is null or empty, and shown otherwise.
            phoneText.setVisibility(user.phone == null || user.phone.length() == 0 ? View.GONE : View.VISIBLE);
        }
        if (campus != null) {
            campusText.setText(campus.name);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked in order: shouldSlideBack first, then fromCheckout, and the close animation when
        // neither extra is true.
        if (slideBack) {
            overridePendingTransition(AnimIds.slideBackEnter, AnimIds.slideBackExit);
        } else if (fromCheckout) {
            overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
        } else {
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        }
    }
}
