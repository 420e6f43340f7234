/*
 * Routes an incoming link. When a campus is already chosen and the link names a valid location, it
 * stores that location, refreshes the login and opens the home screen for it. Any other link, or
 * any failure while reading one, falls back to the home screen when a campus is set, or to campus
 * selection when none is.
 */
package menu.quor.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import menu.quor.StartSelectCampusActivity;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Campus;
import garteto.DataStore;
import garteto.LayoutIds;
import garteto.Location2;

public class DeepLinkActivity extends AppCompatActivity {

    /**
     * Extra key under which the chosen location id is passed to HomeActivity, as a string.
     */
    public static String locationIdExtra = "locationid";
    public static String defaultLocationId = "0";

    public final void handleDeepLink() {

        // Get the intent that started this activity
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();

        Campus campus = AppSession.getInstance().getCampus();
        // Only an applied location link is handled here; any other link falls back to the default screen
        boolean handled = false;

        try {
            // A null link makes data.toString() throw, and the catch sends control to the fallback
            // below. For a link ending in "menu/locationid=42", splitting on '=' gives parts[1] =
            // "42". When nothing follows '=', split drops the empty tail, so parts[1] throws and
            // the fallback runs.
            if (campus != null && data.toString().contains("menu/locationid=")) {
                String[] parts = data.toString().split("=");
                if (parts.length > 0) {
                    int locationId = Integer.parseInt(parts[1]);
                    Location2 location = DataStore.getLocation(locationId);
                    if (location != null) {
                        // A location counts only if it has a nonzero id and a cafeteria that
                        // DataStore knows.
                        boolean valid = location.locationid != 0;
                        if (DataStore.getCafeteria(location.cafeteriaid) == null) {
                            valid = false;
                        }

                        if (valid) {
                            AppSession.getInstance().setCurrentLocation(location);
                            ApiClient apiClient = new ApiClient(null);
                            apiClient.loginWithToken(true);

                            Intent homeIntent = new Intent(this, HomeActivity.class);
                            // NEW_TASK with CLEAR_TASK starts home in a fresh task and removes
                            // this activity and any screens behind it, so this path returns
                            // without calling finish().
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            homeIntent.putExtra(locationIdExtra, location.locationid + "");
                            startActivity(homeIntent);

                            handled = true;
                        }
                    }
                }
            }

            if (handled) {
                return;
            }
        }
        catch (Exception e) {

        }


        // In the fallback, home opens in a cleared task when a campus exists; otherwise campus
        // selection is stacked on this task. finish() then closes this screen in both cases.
        if (AppSession.getInstance().getCampus() != null) {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, StartSelectCampusActivity.class);
        }

        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.deepLink);

        handleDeepLink();
    }
}
