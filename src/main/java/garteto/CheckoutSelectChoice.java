package garteto;

// A choice of a location's checkout select box (Gson, field name = JSON key).
public class CheckoutSelectChoice {
    public long choiceid;
    public long boxid;
    public String name = "";
    public int is_default;
}
