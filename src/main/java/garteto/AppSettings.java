package garteto;

// The app's settings from the server (Gson, field name = JSON key).
public class AppSettings {
    public String app_url;
}
