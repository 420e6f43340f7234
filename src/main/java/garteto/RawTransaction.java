package garteto;

// One entry of the user's points ledger, as the server sends it (Gson, field name = JSON key):
// points gained (positive) or spent (negative), what for, and when ("yyyy-MM-dd HH:mm:ss").
public class RawTransaction {
    public int points;
    public String description;
    public String datetime;
}
