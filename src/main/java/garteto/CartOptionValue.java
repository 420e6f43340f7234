package garteto;

// A value of one of the cart item's options as the user chose it. A combo value (its option
// value's combo_itemid) is another menu item: once chosen it holds that item and the cart item
// customised for it.
public class CartOptionValue {
    public MenuOptionValue menu_item_option_value;
    public boolean isSelected;
    // The option lets more than one value be chosen.
    public boolean multiSelect;
    public long combo_itemid;
    public MenuItem2 combo_menu_item;
    public CartItem combo_cart_order_item;
}
