package garteto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// A row of the order queue: a pending order and the texts its row shows.
public class PendingOrderItem {
    public final Order order;

    public PendingOrderItem(Order order) {
        this.order = order;
    }

    public String getTitle() {
        return "ORDER #" + order.getOrderNumberString() + (order.location_name == null ? "" : " - " + order.location_name);
    }

    // "Ready at 12:30 (in 5 min)", "Ready at 12:30" once that time has passed, or "Checked in".
    public String getStatusText() {
        if (order.is_checked_in == 1) {
            return "Checked in";
        }
        try {
            Date ready = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(order.preferred_datetime);
            String text = "Ready at " + new SimpleDateFormat("HH:mm", Locale.US).format(ready);
            long minutes = (ready.getTime() - System.currentTimeMillis()) / 60000;
            return minutes > 0 ? text + " (in " + minutes + " min)" : text;
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
