package garteto;

import java.util.ArrayList;
import java.util.List;

// An item of a location's menu (Gson, field name = JSON key). Money in cents. Like
// MenuOptionValue, the int flags count as set only at 1, and a location with
// FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY keeps separate flags for delivery.
public class MenuItem2 {
    public long itemid;
    public int sectionid;
    public String name = "";
    public String description = "";
    public String cover_picture_url = "";
    public String icon_picture_url = "";
    public int price_base;
    public int point_bonus;
    public int manual_online = 1;
    public int manual_online_delivery = 1;
    public int is_hidden;
    public int is_hidden_delivery;
    public int is_deleted;
    // 0 when sold out; the stock counts are set when the item has a limited quantity.
    public int mobile_stock_available = 1;
    public int mobile_stock_current;
    public int mobile_stock_total;
    // 1 when the item is not offered at the cart's time slot; a virtual queue location limits it
    // to qty_per_timeslot a slot.
    public int unavailable_reason;
    public int qty_per_timeslot;
    public int qty_per_timeslot_available;
    public int meal_exchange;
    public int cals_display;
    public int nutrition_calories;
    public int nutrition_fat;
    public int nutrition_cholesterol;
    public int nutrition_sodium;
    public int nutrition_carbohydrates;
    public int nutrition_fiber;
    public int nutrition_sugar;
    public int nutrition_protein;
    public List<DietaryRestriction> dietary_restrictions = new ArrayList<>();
    public List<MenuItemOption> options = new ArrayList<>();
    // Set by the menu screen on the last item of its section.
    public transient boolean isLastInArrayList;

    private static boolean separateDeliveryFlags() {
        Location2 location = AppSession.getInstance().getCurrentLocation();
        return location == null || location.hasFeatureWithKey("FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY");
    }

    private static boolean delivering() {
        return AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal();
    }

    public boolean getIsHidden() {
        return (separateDeliveryFlags() && delivering() ? is_hidden_delivery : is_hidden) == 1;
    }

    public boolean getManualOnline() {
        return (separateDeliveryFlags() && delivering() ? manual_online_delivery : manual_online) == 1;
    }

    public String getCoverImageUrl() {
        return imageUrl(cover_picture_url);
    }

    public String getIconImageUrl() {
        return imageUrl(icon_picture_url);
    }

    // A picture's address: "" for none, a relative path under the backend's image address.
    static String imageUrl(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        return path.startsWith("http") ? path : ApiConfig.getImageBaseUrl() + path;
    }
}
