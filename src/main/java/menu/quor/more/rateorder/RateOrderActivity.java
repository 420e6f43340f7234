/*
 * Shows the rating screen by placing a RateOrderFragment in the container and passing star taps
 * from the layout's onClick handlers through to it. The fragment reports ratings back through
 * RatingListener, which only logs them here. A "rateorder" broadcast, heard only while the screen
 * is resumed, shows its message and closes the screen.
 */
package menu.quor.more.rateorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

/**
 * Hosts RateOrderFragment for the order stored with AppSession.setOrderToRate. The stars' onClick
 * reaches this activity, which hands the tap to the fragment. When the server has stored the
 * rating, its message shows and the screen closes.
 */
public class RateOrderActivity extends AppCompatActivity implements RateOrderFragment.RatingListener {

    /**
     * Set in onCreate on both paths; the star handlers below need it non-null.
     */
    public RateOrderFragment fragment;

    public final BroadcastReceiver ratedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.showMessage(intent.getStringExtra("message"));
            // Closes with the same animation as a back press.
            finish();
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_rate_order);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("RATE ORDER");

        // After a recreation the fragment manager restores the fragment itself, so it is looked up
        // instead of a second one being added. commitNow attaches it at once, so a star tap right
        // after onCreate finds it.
        if (savedInstanceState == null) {
            fragment = new RateOrderFragment();
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, fragment).commitNow();
        } else {
            fragment = (RateOrderFragment) getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        }
    }

    /**
     * Layout onClick handlers resolve against the activity, so each star handler only forwards the
     * tapped view to the fragment.
     */
    public void serviceStarClicked(View view) {
        fragment.serviceStarClicked(view);
    }

    public void foodStarClicked(View view) {
        fragment.foodStarClicked(view);
    }

    @Override
    public void onServiceRated(int rating) {
        AppLog.log("service rated " + rating);
    }

    @Override
    public void onFoodRated(int rating) {
        AppLog.log("food rated " + rating);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a "rateorder" broadcast sent while paused is not seen
        // and the screen stays open.
        LocalBroadcastManager.getInstance(this).registerReceiver(ratedReceiver, new IntentFilter("rateorder"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ratedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }
}
