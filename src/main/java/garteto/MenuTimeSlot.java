package garteto;

// A pickup time the location offers on the cart's date, end_time "HH:MM:SS"; is_available is 0
// when the slot is full (Gson, field name = JSON key).
public class MenuTimeSlot {
    public String end_time = "";
    public int is_available = 1;
}
