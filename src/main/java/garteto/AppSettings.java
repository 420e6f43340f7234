package garteto;

// The app's settings from the server (Gson, field name = JSON key).
public class AppSettings {
    public String app_url;
    // The oldest build (version code) the server still serves; app_url is where a newer one is.
    public int minimum_bundle_version;
}
