package garteto;

import java.util.ArrayList;
import java.util.List;

// One option of a cart item with every value of the menu's option, in the menu's order.
public class CartOptionGroup {
    public MenuItemOption menu_item_option;
    public List<CartOptionValue> values = new ArrayList<>();
}
