package garteto;

// A place at a location where the user picks the order up (Gson, field name = JSON key).
public class PickupSpot {
    public int pickupspotid;
    public int position;
    public String name = "";
    public String description = "";
}
