package garteto;

import java.util.List;

// One line of an order (Gson, field name = JSON key): the item, its chosen options' names, and the
// line's price in cents.
public class OrderItem {
    public String name;
    public int quantity;
    public List<String> options;
    public int price;
}
