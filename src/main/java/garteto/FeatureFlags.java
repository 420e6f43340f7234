package garteto;

import android.view.View;

// Features switched on for the session's campus (the campus's "features" keys).
public class FeatureFlags {

    // The view is gone where the campus has points disabled.
    public static void hideIfPointsDisabled(View view) {
        if (Campus.isPointsDisabled()) {
            view.setVisibility(View.GONE);
        }
    }

    public static boolean hasFeatureWithKey(String key) {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.features != null && campus.features.contains(key);
    }

    // The FAQ section about points, left out of Support where the campus has points disabled.
    public static String getIgnoredSectionName() {
        return "Rewards";
    }
}
