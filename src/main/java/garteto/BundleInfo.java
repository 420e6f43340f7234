package garteto;

import singletons.MyApplication;

// The identity of the app build.
public class BundleInfo {

    // The package name the app is built under.
    public static String getAppBundleName() {
        return MyApplication.getAppContext().getPackageName();
    }

    // The backend instances the app can be built for, by country or platform.
    public enum CampusCountryType { c_none, c_ca, c_us, c_bb, c_ar, c_tn, c_mo }

    // "ca", "us", "bb", "ar", "tn" or "mo" (any case); c_none for anything else.
    public static CampusCountryType getCountryTypeFromString(String country) {
        try {
            return CampusCountryType.valueOf("c_" + country.toLowerCase(java.util.Locale.ROOT));
        } catch (RuntimeException e) {
            return CampusCountryType.c_none;
        }
    }

    // The backend instance a bundle is built for: the code its name ends with ("....ca");
    // c_none where it names none.
    public static CampusCountryType getBackendInstanceBundleType(String bundle) {
        return getCountryTypeFromString(bundle.substring(bundle.lastIndexOf('.') + 1));
    }
}
