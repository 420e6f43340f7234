package garteto;

import java.util.List;

// One hour of the pickup time picker: the hour "HH" as the slots give it, its minutes "MM", the
// AM/PM marker shown beside them, and whether the hour's first slot is available.
public class TimeSlot {
    public String hour;
    public List<String> minutesList;
    public String meridiem;
    public int is_available;

    public TimeSlot(String hour, List<String> minutesList, String meridiem, int is_available) {
        this.hour = hour;
        this.minutesList = minutesList;
        this.meridiem = meridiem;
        this.is_available = is_available;
    }
}
