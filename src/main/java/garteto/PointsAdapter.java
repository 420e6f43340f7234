/*
 * Shows each PointsItem in the points history row layout, as its label with "N pts" beside it. The
 * isTotal flag is not read here, so a total row looks like any other.
 */
package garteto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// The points breakdown's rows: each source's label and its points.
public class PointsAdapter extends ArrayAdapter<PointsItem> {

    public PointsAdapter(Context context, ArrayList<PointsItem> items) {
        // The title view id lets the base ArrayAdapter find a TextView in each row. getView then
        // overwrites that text with the item's label.
        super(context, LayoutIds.points_history_row, ResourceIds2.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call inflates or reuses the row and fills the title from the item's toString.
        // The next lines replace that text.
        View row = super.getView(position, convertView, parent);
        PointsItem item = getItem(position);
        ((TextView) row.findViewById(ResourceIds2.title)).setText(item.label);
        ((TextView) row.findViewById(ResourceIds2.points_text)).setText(item.points + " pts");
        return row;
    }
}
