package garteto;

// Features switched on for the session's campus (the campus's "features" keys).
public class FeatureFlags {

    public static boolean hasFeatureWithKey(String key) {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.features != null && campus.features.contains(key);
    }

    // The FAQ section about points, left out of Support where the campus has points disabled.
    public static String getIgnoredSectionName() {
        return "Rewards";
    }
}
