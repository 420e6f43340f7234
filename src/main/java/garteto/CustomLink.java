package garteto;

// A link the campus adds to the drawer or the inbox (Gson, field name = JSON key): the app to open
// when it is installed (android_package_name), else the page at url, in the app's web view
// (open_external 0) or the browser.
public class CustomLink {
    public String label;
    public String url;
    public String android_package_name;
    public int open_external;
    public String icon_url;

    // The address of the link's icon, or "" when it has none.
    public String getIconUrl() {
        if (icon_url == null || icon_url.isEmpty()) {
            return "";
        }
        return icon_url.startsWith("http") ? icon_url : ApiConfig.getImageBaseUrl() + icon_url;
    }
}
