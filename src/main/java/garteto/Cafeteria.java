package garteto;

import java.util.List;

// A cafeteria of the campus with its locations (Gson, field name = JSON key).
public class Cafeteria {
    public int cafeteriaid;
    public String name;
    public List<Location2> locations;
    public String address1 = "";
    public String city = "";
    public double latitude;
    public double longitude;
    public int is_ordering_disabled;
    public int mealplan_payments_allowed = 1;
    public int creditcard_payments_allowed = 1;

    public String getName() {
        return name;
    }

    // The address the home screen shows under the cafeteria's name.
    public String getHomeScreenAddress() {
        return city == null || city.length() == 0 ? address1 : address1 + ", " + city;
    }
}
