package garteto;

// A day the location takes orders for: date_local "yyyy-MM-dd" is what the cart and the server
// use, date_display what the user reads, date_utc the day's start in UTC "yyyy-MM-dd HH:mm:ss"
// (Gson, field name = JSON key).
public class MenuDateSlot {
    public String date_local = "";
    public String date_display = "";
    public String date_utc = "";

    // The display of the location's slot for the date; "TODAY" when the date is empty or not one
    // of the slots.
    public static String getDateSlotDisplayFromDateString(Location2 location, String date_local) {
        if (location != null && date_local != null && date_local.length() > 0) {
            for (MenuDateSlot slot : location.menu_date_slots) {
                if (slot.date_local.equalsIgnoreCase(date_local)) {
                    return slot.date_display;
                }
            }
        }
        return "TODAY";
    }
}
