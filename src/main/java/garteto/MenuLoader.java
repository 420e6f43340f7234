package garteto;

import android.app.Activity;

// Fetches a location's menu for the screens that open it, answered on
// "notification_mediator_menu_updated" (with progress on the activity, if one is given).
public class MenuLoader {

    private final Activity activity;

    public MenuLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadMenu(Location2 location) {
        new ApiClient(activity).getMenuWithDefaultPayment(location);
    }

    // The location is not taking orders now: the user is told, and the locations' state is
    // fetched again.
    public void showUnavailable() {
        AppLog.showError("Not currently accepting mobile orders.");
        new ApiClient(null).getCampusLocations();
    }
}
