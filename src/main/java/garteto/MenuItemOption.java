package garteto;

import java.util.ArrayList;
import java.util.List;

// An option of a menu item (a size, sides, toppings...) with the rules of its choice: between
// minimum and maximum values, the first list_free of them free and each further one
// list_price_overage cents; is_combo when its values are other menu items (Gson, field name =
// JSON key).
public class MenuItemOption {
    public long optionid;
    public String name = "";
    public int position;
    public int minimum;
    public int maximum = 1;
    public int list_free;
    public int list_price_overage;
    public int is_combo;
    public List<MenuOptionValue> values = new ArrayList<>();
}
