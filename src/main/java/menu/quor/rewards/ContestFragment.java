/*
 * Lists one tab of the session's contests and hands a tapped open contest to the host activity.
 * The host must implement Listener, since onAttach casts the context to it. refreshData rebuilds
 * the contests list from AppSession, filtered by the tab position, and the inner adapter and the
 * click handler both index into that same list.
 */
package menu.quor.rewards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import garteto.AppSession;
import garteto.Contest;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

/**
 * One tab of the contests screen, from the session's contests: the open ones (ACTIVE, position 0),
 * the complete ones (COMPLETE, 1) or those the user entered (MY CONTESTS, 2). Tapping an open
 * contest hands it to the screen to enter.
 */
public class ContestFragment extends Fragment {

    /**
     * A host that does not implement this fails with a ClassCastException in onAttach.
     */
    public interface Listener {
        void onContestSelected(Contest contest);
    }

    public int position;
    public Listener listener;
    /**
     * Filtered contests for this tab; list rows and this list share indices.
     */
    public final ArrayList<Contest> contests = new ArrayList<>();
    public BaseAdapter adapter;

    public static ContestFragment newInstance(int position) {
        ContestFragment fragment = new ContestFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the first refreshData, which filters by it.
        position = getArguments().getInt("position");
        ListView list = (ListView) inflater.inflate(LayoutIds.fragment_rewards_list, container, false);
        adapter = new ContestAdapter(inflater);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, row, id) -> {
            // Only open contests are forwarded, so in MY CONTESTS a completed contest the user
            // entered does nothing on tap.
            if (contests.get(row).is_complete == 0) {
                listener.onContestSelected(contests.get(row));
            }
        });
        // The adapter is already set here, so this call fills the list and notifies it before the
        // view is returned.
        refreshData();
        return list;
    }

    public void refreshData() {
        contests.clear();
        for (Contest contest : AppSession.getInstance().getContestList()) {
            // Tabs 0 and 1 compare is_complete with the position itself, while tab 2 ignores
            // completion. A contest with is_complete 1 and my_entries 3 therefore appears in both
            // COMPLETE and MY CONTESTS, and one with is_complete 0 and my_entries 0 appears only
            // in ACTIVE.
            if (position == 2 ? contest.my_entries > 0 : contest.is_complete == position) {
                contests.add(contest);
            }
        }
        // Guards a call made before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // A contest's row: title, prize, entries so far and the user's, and the points an entry costs.
    private class ContestAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        ContestAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return contests.size();
        }

        @Override
        public Object getItem(int row) {
            return contests.get(row);
        }

        @Override
        public long getItemId(int row) {
            // Uses the contest's id as the row id.
            return contests.get(row).contestid;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one.
            View view = convertView != null ? convertView : inflater.inflate(LayoutIds.contest_row, parent, false);
            Contest contest = contests.get(row);
            ((TextView) view.findViewById(ResourceIds2.title)).setText(contest.title);
            ((TextView) view.findViewById(ResourceIds2.description)).setText(contest.description);
            // For 12 entries of 50, of which 3 are the user's, this reads "12 of 50 entries, 3
            // yours"; with no entries of the user's, the part after the comma is left off.
            String entries = contest.number_of_entries + " of " + contest.max_entries + " entries";
            if (contest.my_entries > 0) {
                entries += ", " + contest.my_entries + " yours";
            }
            ((TextView) view.findViewById(ResourceIds2.subtitle)).setText(entries);
            TextView points = view.findViewById(ResourceIds2.points_text);
            // Concatenating with "" makes the value a String, so setText shows it as text.
            points.setText("" + contest.points_per_entry);
            points.setTextColor(ThemeUtils.accentColor());
            return view;
        }
    }
}
