/*
 * Shows each PointsTransaction as a description, a formatted date and a signed points string,
 * reusing recycled rows. The list is held by reference. setItems swaps it without calling
 * notifyDataSetChanged, so the caller must do that for the list view to redraw.
 */
package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// The rows of the points history: what for, when, and the points.
public class PointsHistoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Not final so setItems can replace it. A null list makes getCount throw.
     */
    private ArrayList<PointsTransaction> items;

    public PointsHistoryAdapter(Context context, ArrayList<PointsTransaction> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(ArrayList<PointsTransaction> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(LayoutIds.points_history_row, parent, false);
        PointsTransaction transaction = items.get(position);
        ((TextView) view.findViewById(ResourceIds2.title)).setText(transaction.description);
        ((TextView) view.findViewById(ResourceIds2.subtitle)).setText(transaction.date);
        TextView points = view.findViewById(ResourceIds2.points_text);
        points.setText(transaction.points);
        // Colour follows the string's sign. For example, -20 becomes "-20" in the inactive colour,
        // 5 becomes "+5" and 0 stays "0", and both of those take the accent colour.
        points.setTextColor(transaction.points.startsWith("-") ? ThemeUtils.inactiveColor() : ThemeUtils.accentColor());
        return view;
    }
}
