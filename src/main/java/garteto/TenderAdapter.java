/*
 * Lists TenderItems in row_payment_method rows: ArrayAdapter inflates or recycles each row, and
 * getView then writes the item's tenderType into its title.
 */
package garteto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// One row per tender type, showing its name.
public class TenderAdapter extends ArrayAdapter<TenderItem> {

    public TenderAdapter(Context context, ArrayList<TenderItem> items) {
        // ArrayAdapter fills the title with the item's toString(), which getView then replaces.
        super(context, LayoutIds.row_payment_method, ResourceIds2.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(ResourceIds2.title)).setText(getItem(position).tenderType);
        return row;
    }
}
