package garteto;

// Fixed settings of the app's services.
public class ApiConfig {

    // How an order reaches the user; the session keeps the ordinal.
    public enum FulfillmentType { pi_pickup, pi_delivery }

    // Where the server's images are: a relative image path is appended to it.
    public static String getImageBaseUrl() {
        return ServerConfig.getCurrentServer() + "images/";
    }

    // The OAuth client id of the app's backend, which Google sign-in asks an id token for.
    public static final String WEB_CLIENT_ID = "000000000000-quor.apps.googleusercontent.com";

    public static String getWebClientId() {
        return WEB_CLIENT_ID;
    }

    // The privacy policy and terms of use pages, for campuses that name none: served by the backend.
    public static String getDefaultPrivacyUrl() {
        return ServerConfig.getCurrentServer() + "legal/privacy";
    }

    public static String getDefaultTermsUrl() {
        return ServerConfig.getCurrentServer() + "legal/terms";
    }
}
