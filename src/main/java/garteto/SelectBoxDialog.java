/*
 * Lists the box's choices by name, in single-choice or multiple-choice mode. Choices whose
 * choiceid is already in the cart start checked. Done gathers the checked choices in box order and
 * runs them through validateBoxRules, and only then swaps them into the cart. An error keeps the
 * dialog open and leaves the cart unchanged. The cart comes from the session's current location,
 * so that location must be set and have a cart before the dialog opens.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Lets the user choose among a checkout select box's choices (one, or up to the box's maximum).
// Done writes them into the session cart's checkout_select_choices in place of the box's earlier
// ones, once they pass the box's rules.
public class SelectBoxDialog extends Dialog {

    private final CheckoutSelectBox box;
    private final Activity activity;

    public SelectBoxDialog(CheckoutSelectBox box, Activity activity) {
        super(activity);
        this.box = box;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_select_box);
        ((TextView) findViewById(ResourceIds2.title_text)).setText(box.getTitleForCheckoutScreen());
        // Read once at creation. A missing current location or cart throws NullPointerException
        // here.
        final Cart cart = AppSession.getInstance().getCurrentLocation().cart;
        final ListView list = findViewById(ResourceIds2.list_view);
        List<String> names = new ArrayList<>();
        for (CheckoutSelectChoice choice : box.checkout_select_choices) {
            names.add(choice.name);
        }
        // A max_selections of 1 or less gives radio rows, and 3, for example, gives checkboxes.
        // The list itself never caps how many rows are checked.
        boolean multiple = box.max_selections > 1;
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < box.checkout_select_choices.size(); i++) {
            // A choice starts checked when any cart entry has the same choiceid. The cost is the
            // box's choices times the cart's entries.
            for (CheckoutSelectChoice chosen : cart.checkout_select_choices) {
                if (chosen.choiceid == box.checkout_select_choices.get(i).choiceid) {
                    list.setItemChecked(i, true);
                }
            }
        }
        Button done = findViewById(ResourceIds2.primary_button);
        ThemeUtils.applyButtonStyle(done);
        done.setOnClickListener(v -> {
            List<CheckoutSelectChoice> selected = new ArrayList<>();
            // In single mode only the one checked position is true. Positions never touched read
            // false by default.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < box.checkout_select_choices.size(); i++) {
                if (checked.get(i)) {
                    selected.add(box.checkout_select_choices.get(i));
                }
            }
            // An empty string means the selection passes; any other message is shown and the
            // dialog stays open.
            String error = box.validateBoxRules(selected, false);
            if (error.length() > 0) {
                AppLog.showError(error);
                return;
            }
            // Runs backwards so removing an entry doesn't skip the one that slides into its index.
            // Only entries with this box's boxid go; other boxes' choices stay.
            for (int i = cart.checkout_select_choices.size() - 1; i >= 0; i--) {
                if (cart.checkout_select_choices.get(i).boxid == box.boxid) {
                    cart.checkout_select_choices.remove(i);
                }
            }
            // Appended at the end, so the cart keeps its other boxes' choices ahead of this box's
            // new ones.
            cart.checkout_select_choices.addAll(selected);
            dismiss();
        });
    }
}
