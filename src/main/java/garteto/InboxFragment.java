/*
 * Shows the campus's inbox links ahead of the user's messages in one list, whose adapter reads
 * AppSession on every call instead of keeping its own copy. The host activity must implement
 * OnInboxListener. refreshMessages redraws the list, toggles the empty text and tells the host
 * through onInboxUpdated. It runs on each resume and on each messages-updated local broadcast, and
 * that receiver is registered with the view and unregistered when the view is destroyed. onResume
 * also asks the server for the messages when the session has a user.
 */
package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.List;

/**
 * The inbox tab: the campus's inbox links, then the user's messages, the unread ones marked.
 * Tapping a message opens it; tapping a link opens it. The messages are fetched when the tab is
 * made and again each time it is shown, and Home is told so that its badge counts the unread ones.
 */
public class InboxFragment extends Fragment {

    public interface OnInboxListener {
        void onInboxUpdated();
        void handleInboxMessage(long inboxid);
        void openInboxCustomLink(CustomLink link);
    }

    /**
     * Set in onAttach; the cast there throws ClassCastException if the host does not implement the
     * interface.
     */
    public OnInboxListener listener;
    public ListView listView;
    public TextView emptyText;
    public InboxAdapter adapter;

    public final BroadcastReceiver messagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnInboxListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_inbox, container, false);
        listView = view.findViewById(ResourceIds2.inbox_list);
        emptyText = view.findViewById(ResourceIds2.inbox_empty);
        adapter = new InboxAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Object item = adapter.getItem(position);
            // The item's class, not its position, decides whether the link handler or the message
            // handler runs.
            if (item instanceof CustomLink) {
                listener.openInboxCustomLink((CustomLink) item);
            } else {
                listener.handleInboxMessage(((InboxMessage) item).inboxid);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messagesReceiver,
                new IntentFilter("notification_mediator_messages_updated"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from what the session holds before the fetch starts, so the tab shows the held
        // messages while the request runs.
        refreshMessages();
        // Messages are fetched only when the session has a user.
        if (AppSession.getInstance().getUser() != null) {
            new ApiClient(null).getInboxMessages();
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messagesReceiver);
        super.onDestroyView();
    }

    public void refreshMessages() {
        // Must run after onCreateView, because adapter and emptyText are read without null checks.
        adapter.notifyDataSetChanged();
        // The empty text shows only when there are neither links nor messages.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        listener.onInboxUpdated();
    }

    // The links first, then the messages: title, and a dot while unread.
    public class InboxAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        InboxAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Without a campus there are no links. This is recomputed on each call, so counts and
         * items follow the session as it changes.
         */
        private List<CustomLink> links() {
            Campus campus = AppSession.getInstance().getCampus();
            return campus == null ? Collections.emptyList() : campus.getInboxCustomLinks();
        }

        @Override
        public int getCount() {
            // For example, 2 links and 3 messages give 5 rows.
            return links().size() + AppSession.getInstance().getInboxMessages().size();
        }

        @Override
        public Object getItem(int position) {
            int links = links().size();
            // Positions below the link count are links, and the rest index the messages after
            // subtracting it: with 2 links, position 3 is message 1.
            return position < links ? links().get(position) : AppSession.getInstance().getInboxMessages().get(position - links);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Reuses the row the ListView passes back and inflates a new one only when there is
            // none.
            if (row == null) {
                row = inflater.inflate(LayoutIds.row_inbox, parent, false);
            }
            Object item = getItem(position);
            boolean unread = item instanceof InboxMessage && ((InboxMessage) item).is_opened == 0;
            TextView title = row.findViewById(ResourceIds2.inbox_title);
            title.setText(item instanceof CustomLink ? ((CustomLink) item).label : ((InboxMessage) item).title);
            // INVISIBLE rather than GONE keeps the dot's space, so the titles line up whether or
            // not a row is unread.
            row.findViewById(ResourceIds2.inbox_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
            // Screen readers hear the title, followed by "; unread" for unread messages.
            ViewHelper.setContentDescription(row, title.getText() + (unread ? "; unread" : ""));
            return row;
        }
    }
}
