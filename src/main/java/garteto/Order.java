package garteto;

import java.util.List;

// An order of the user, as the server sends it (Gson, field name = JSON key): a receipt of a past
// order, an order waiting in the queue, or the user's last order. Amounts are in cents; times are
// "yyyy-MM-dd HH:mm:ss".
public class Order {
    public int orderid;
    public int order_number;
    public int campusid;
    public int cafeteriaid;
    public int locationid;
    public String location_name;
    public int is_virtual_queue;
    public String created_datetime;
    public String preferred_datetime;
    public String complete_datetime;
    public int iscomplete;
    public int is_checked_in;
    // 1 once cancelled; the service rating (1 to 5) once the user rated it, else 0.
    public int cancelled;
    public int service_rating;
    public List<OrderItem> items;
    public int subtotal;
    public int tax;
    public int total;
    public String tender_name;
    public int points_base;
    public int points_bonus;

    public boolean isVirtualQueue() {
        return is_virtual_queue == 1;
    }

    public String getOrderNumberString() {
        return String.valueOf(order_number);
    }

    // One line per item, e.g. "2 x Burger".
    public String getItemsString() {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (OrderItem item : items) {
                text.append(text.length() > 0 ? "\n" : "").append(item.quantity).append(" x ").append(item.name);
            }
        }
        return text.toString();
    }
}
