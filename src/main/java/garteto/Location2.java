package garteto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A location of a cafeteria, where the user orders (Gson, field name = JSON key): its hours and
// state for pickup (takeout) and delivery, its scheduling, wait and queue, its texts, and, once
// fetched, its menu with the date and time slots for the cart's date and fulfilment type. The
// cart is the app's own. Times "HH:MM:SS"; "00:00:00" for both open and close is closed all day.
// *_status_hours is -1 once closed for the day, 0 before opening, 1 while open.
public class Location2 {
    public int locationid;
    public int cafeteriaid;
    public String name;
    public String icon_url;
    public List<String> features = new ArrayList<>();
    public int takeout = 1;
    public int delivery;
    public String delivery_descriptive_name_override = "";
    public String takeout_open_time = "00:00:00";
    public String takeout_close_time = "00:00:00";
    public String delivery_open_time = "00:00:00";
    public String delivery_close_time = "00:00:00";
    public int takeout_manual_online = 1;
    public int is_currently_takeout_open;
    public int is_currently_delivery_open;
    public int takeout_status_hours;
    public int delivery_status_hours;
    public int takeout_status_checkin;
    public int delivery_status_checkin;
    public int is_ordering_disabled;
    // 1 while staff test the location: only admins order, for free unless live payments are tested.
    public int test_mode;
    public int test_mode_live_payments;
    public int allow_asap_orders = 1;
    public int allow_scheduling_orders;
    public int scheduling_orders_days_ahead;
    public int asap_min;
    public int asap_max;
    public int estimated_wait_time;
    public int virtualqueue;
    public int virtualqueue_max_capacity;
    public int order_queue_count;
    public int point_bonus;
    public int user_checkin_required;
    public String checkin_required_text = "";
    public int mark_orders_complete;
    public int mealplan_payments_allowed = 1;
    public int creditcard_payments_allowed = 1;
    public int special_comment_required;
    public int special_comment_required_delivery;
    public String special_comment_instructions = "";
    public String special_comment_instructions_delivery = "";
    public String header_text = "";
    public String empty_menu_text = "";
    public String sold_out_text = "";
    public String checkout_gotocheckout_button_title = "";
    public String checkout_addtocart_button_title = "";
    public String checkout_pay_button_title = "";
    public String checkout_pay_confirm_text = "";
    public String checkout_confirmed_text = "";
    public List<PickupSpot> pickup_spots = new ArrayList<>();
    public List<CheckoutSelectBox> checkout_select_boxes = new ArrayList<>();
    public Menu2 menu;
    public List<MenuDateSlot> menu_date_slots = new ArrayList<>();
    public List<MenuTimeSlot> menu_time_slots = new ArrayList<>();
    public transient Cart cart;
    // Set by the location list on its last location.
    public transient boolean isLastInArrayList;

    // The address of the location's icon (a relative path is under the backend's image address),
    // or "" when it has none.
    public String getIconImageUrl() {
        return MenuItem2.imageUrl(icon_url);
    }

    public boolean hasFeatureWithKey(String key) {
        return features != null && features.contains(key);
    }

    public boolean isTestingWithFreeOrders() {
        return test_mode == 1 && test_mode_live_payments == 0;
    }

    public boolean isTestingWithLivePayments() {
        return test_mode == 1 && test_mode_live_payments == 1;
    }

    public boolean isVirtualQueue() {
        return virtualqueue == 1;
    }

    public boolean userCheckinRequiredBeforeProcessingOrder() {
        return user_checkin_required == 1;
    }

    public boolean markOrdersCompleteRightAway() {
        return mark_orders_complete == 1;
    }

    public static String getCheckInRequiredText(Location2 location) {
        if (location != null && location.checkin_required_text != null && location.checkin_required_text.length() > 0) {
            return location.checkin_required_text;
        }
        return "Please check in when you arrive so that we start preparing your order.";
    }

    public void sortPickupSpotList() {
        Collections.sort(pickup_spots, (a, b) -> Integer.compare(a.position, b.position));
    }

    // What delivery is called here: the location's own name for it, or Delivery without one.
    public String getDeliveryName() {
        return delivery_descriptive_name_override != null && delivery_descriptive_name_override.length() > 0 ? delivery_descriptive_name_override : "Delivery";
    }

    // The line under the location's name in the location list.
    public String getLocationStatusToDisplay() {
        if (is_ordering_disabled == 1) {
            return "Not accepting mobile orders";
        }
        if (is_currently_takeout_open == 1) {
            return "Open until " + AppLog.formatTime(takeout_close_time);
        }
        if (is_currently_delivery_open == 1) {
            return "Delivering until " + AppLog.formatTime(delivery_close_time);
        }
        if (takeout_open_time.equals("00:00:00") && takeout_close_time.equals("00:00:00")) {
            return scheduling_orders_days_ahead > 0 ? "Closed today, order ahead" : "Closed today";
        }
        if (takeout_status_hours == 0) {
            return "Opens at " + AppLog.formatTime(takeout_open_time);
        }
        return scheduling_orders_days_ahead > 0 ? "Now closed, order ahead" : "Now closed";
    }

    // How the stock of a limited item or option value reads: "Sold Out" (or the location's own
    // word) once none is left, else what remains.
    public String getStockStatusText(MenuItem2 item) {
        return stockText(item.mobile_stock_available, item.mobile_stock_current);
    }

    public String getStockStatusText(MenuOptionValue value) {
        return stockText(value.mobile_stock_available, value.mobile_stock_current);
    }

    private String stockText(int available, int current) {
        if (available == 0) {
            return sold_out_text != null && sold_out_text.length() > 0 ? sold_out_text : "Sold Out";
        }
        return current + " remaining.";
    }

    // In a virtual queue: what remains of the item at the cart's time slot.
    public String getStockStatusTextForVirtualQueue(MenuItem2 item) {
        if (item.qty_per_timeslot_available <= 0) {
            return "Fully booked at this time.";
        }
        return item.qty_per_timeslot_available + " remaining at this time.";
    }
}
