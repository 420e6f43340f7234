/*
 * Turns a mixed list of Section and Faq objects into rows: getItemViewType sorts each item into a
 * header (0) or a question row (1), so getView only gets back a recycled view of the same kind.
 */
package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// The support list: a header row for each Section, followed by a row for each of its FAQs.
public class SupportListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Any item that is not a Section is cast to Faq in getView.
     */
    private ArrayList<Object> items;

    public SupportListAdapter(Context context, ArrayList<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Only swaps the list; the rows show it after the caller calls notifyDataSetChanged.
     */
    public void setItems(ArrayList<Object> items) {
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
        // The position is the id, so ids change when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Section ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof Section) {
            // A recycled view here was a header, so it is already the TextView.
            TextView header = (TextView) (convertView != null ? convertView
                    : inflater.inflate(LayoutIds.support_section_row, parent, false));
            header.setText(((Section) item).section_name);
            return header;
        }
        Faq faq = (Faq) item;
        View row = convertView != null ? convertView : inflater.inflate(LayoutIds.support_faq_row, parent, false);
        ((TextView) row.findViewById(ResourceIds2.faq_question)).setText(faq.question);
        // No divider under the last FAQ of a section.
        row.findViewById(ResourceIds2.faq_divider).setVisibility(faq.isLastInArrayList ? View.GONE : View.VISIBLE);
        return row;
    }
}
