package garteto;

import java.util.ArrayList;
import java.util.List;

// A menu item in a location's cart, with one option group per option of the item, in the item's
// order (the item screen's pages index the item's options, its checks the cart item's). Money in
// cents.
public class CartItem {
    public MenuItem2 menu_item;
    public List<CartOptionGroup> options = new ArrayList<>();
    public int upsell_upsellid;
    public int upsell_variantid;

    // The cart item the item screen edits. A new one starts with the options' default values
    // chosen; when modifying, it is a copy of the cart's item, so that the cart keeps its item
    // until the user updates it.
    public static CartItem setupCartItem(MenuItem2 item, boolean modifying, CartItem existing) {
        if (modifying && existing != null) {
            return copy(existing);
        }
        CartItem cartItem = new CartItem();
        cartItem.menu_item = item;
        for (MenuItemOption option : item.options) {
            CartOptionGroup group = new CartOptionGroup();
            group.menu_item_option = option;
            for (MenuOptionValue value : option.values) {
                CartOptionValue cartValue = new CartOptionValue();
                cartValue.menu_item_option_value = value;
                cartValue.multiSelect = option.maximum > 1;
                cartValue.isSelected = value.is_default == 1 && value.combo_itemid == 0;
                group.values.add(cartValue);
            }
            cartItem.options.add(group);
        }
        return cartItem;
    }

    private static CartItem copy(CartItem source) {
        CartItem cartItem = new CartItem();
        cartItem.menu_item = source.menu_item;
        cartItem.upsell_upsellid = source.upsell_upsellid;
        cartItem.upsell_variantid = source.upsell_variantid;
        for (CartOptionGroup sourceGroup : source.options) {
            CartOptionGroup group = new CartOptionGroup();
            group.menu_item_option = sourceGroup.menu_item_option;
            for (CartOptionValue sourceValue : sourceGroup.values) {
                CartOptionValue value = new CartOptionValue();
                value.menu_item_option_value = sourceValue.menu_item_option_value;
                value.isSelected = sourceValue.isSelected;
                value.multiSelect = sourceValue.multiSelect;
                value.combo_itemid = sourceValue.combo_itemid;
                value.combo_menu_item = sourceValue.combo_menu_item;
                value.combo_cart_order_item = sourceValue.combo_cart_order_item == null ? null : copy(sourceValue.combo_cart_order_item);
                group.values.add(value);
            }
            cartItem.options.add(group);
        }
        return cartItem;
    }

    // The item's price with its chosen options.
    public int getPrice() {
        return menu_item.price_base + getOptionsPrice(this);
    }

    // What the options chosen on the cart item add: the chosen values beyond an option's free
    // ones at its overage, each chosen value's price, a chosen combo value at its customised price.
    static int getOptionsPrice(CartItem cartItem) {
        int price = 0;
        for (CartOptionGroup group : cartItem.options) {
            int selected = 0;
            for (CartOptionValue value : group.values) {
                if (value.isSelected) {
                    selected++;
                    price += value.combo_itemid > 0 ? getPriceForCustomizedComboItem(value, value.combo_cart_order_item)
                            : value.menu_item_option_value.price;
                }
            }
            if (selected > group.menu_item_option.list_free && group.menu_item_option.list_price_overage > 0) {
                price += (selected - group.menu_item_option.list_free) * group.menu_item_option.list_price_overage;
            }
        }
        return price;
    }

    // A combo value costs its own price plus what is chosen on the combo's item.
    public static int getPriceForCustomizedComboItem(CartOptionValue value, CartItem comboCartItem) {
        return value.menu_item_option_value.price + (comboCartItem == null ? 0 : getOptionsPrice(comboCartItem));
    }

    // The combo's item's calories plus its chosen values', or the value's own without an item.
    public static int getCaloriesForCustomizedComboItem(CartOptionValue value, CartItem comboCartItem) {
        if (comboCartItem == null || comboCartItem.menu_item == null) {
            return value.menu_item_option_value.nutrition_calories;
        }
        int calories = comboCartItem.menu_item.nutrition_calories;
        for (CartOptionGroup group : comboCartItem.options) {
            for (CartOptionValue chosen : group.values) {
                if (chosen.isSelected) {
                    calories += chosen.menu_item_option_value.nutrition_calories;
                }
            }
        }
        return calories;
    }

    public boolean doesItemContainAComboOptionGroup() {
        for (CartOptionGroup group : options) {
            if (group.menu_item_option != null && group.menu_item_option.is_combo == 1) {
                return true;
            }
        }
        return false;
    }
}
