package garteto;

import java.util.ArrayList;
import java.util.List;

// A question a location asks at checkout (cutlery, a table...) with its choices (Gson, field name
// = JSON key).
public class CheckoutSelectBox {
    public long boxid;
    public String name = "";
    public String icon_url = "";
    public int is_required;
    public List<CheckoutSelectChoice> checkout_select_choices = new ArrayList<>();
    // How many choices may be chosen together (1 or less: one).
    public int max_selections;

    public static CheckoutSelectBox getBoxFromID(long boxid, List<CheckoutSelectBox> boxes) {
        for (CheckoutSelectBox box : boxes) {
            if (box.boxid == boxid) {
                return box;
            }
        }
        return null;
    }

    public String getIconImageUrl() {
        return icon_url == null ? "" : icon_url;
    }

    public String getTitleForCheckoutScreen() {
        return name;
    }

    // The names of this box's chosen choices, or the box's title while none is chosen.
    public String getCheckoutDisplayStringBasedOnSelections(List<CheckoutSelectChoice> selections) {
        StringBuilder text = new StringBuilder();
        for (CheckoutSelectChoice choice : selections) {
            if (choice.boxid == boxid) {
                text.append(text.length() > 0 ? ", " : "").append(choice.name);
            }
        }
        return text.length() > 0 ? text.toString() : getTitleForCheckoutScreen();
    }

    // "" when the selections (of any boxes) suit this box, else what is wrong. Placing the order
    // (placing) also asks a required box to be answered.
    public String validateBoxRules(List<CheckoutSelectChoice> selections, boolean placing) {
        int chosen = 0;
        for (CheckoutSelectChoice choice : selections) {
            chosen += choice.boxid == boxid ? 1 : 0;
        }
        if (placing && is_required == 1 && chosen == 0) {
            return "Please make a selection for " + name + ".";
        }
        if (chosen > Math.max(1, max_selections)) {
            return "Please select no more than " + Math.max(1, max_selections) + " for " + name + ".";
        }
        return "";
    }
}
