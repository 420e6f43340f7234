package menu.quor.rewards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import garteto.Challenge;
import garteto.LayoutIds;

/**
 * One tab of the challenges screen: the open challenges (position 0) or the completed ones
 * (position 1). Tapping an open challenge asks the screen to go where its task is done.
 */
public class ChallengeFragment extends Fragment {

    // Where the challenges screen goes for a challenge's task.
    public interface ChallengesNavigator {
        void openProfile();

        void openPaymentMethods();

        void openContests();

        void openReferral();
    }

    // The user's challenges, handed over by the screen whenever it counts them.
    private static List<Challenge> challenges = new ArrayList<>();

    public int position;
    public ChallengesNavigator navigator;
    public ChallengeAdapter adapter;

    public static ChallengeFragment newInstance(int position) {
        ChallengeFragment fragment = new ChallengeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setChallenges(List<Challenge> list) {
        challenges = list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigator = (ChallengesNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        ListView list = (ListView) inflater.inflate(LayoutIds.fragment_rewards_list, container, false);
        adapter = new ChallengeAdapter(getContext(), items(), position == 1 ? 1 : 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, row, id) -> open((Challenge) adapter.getItem(row)));
        return list;
    }

    public void refreshData() {
        if (adapter != null) {
            adapter.setItems(items());
            adapter.notifyDataSetChanged();
        }
    }

    // This tab's challenges: open or completed ones; disabled ones show on neither.
    private ArrayList<Object> items() {
        ArrayList<Object> items = new ArrayList<>();
        for (Challenge challenge : challenges) {
            if (challenge.is_disabled == 0 && challenge.is_completed == (position == 1 ? 1 : 0)) {
                items.add(challenge);
            }
        }
        return items;
    }

    // An open challenge's task, as its type says.
    private void open(Challenge challenge) {
        if (challenge.is_completed != 0) {
            return;
        }
        switch (ChallengeAdapter.ChallengeType.values()[challenge.type]) {
            case c_none:
                if ("payment_methods".equals(challenge.action)) {
                    navigator.openPaymentMethods();
                } else {
                    navigator.openProfile();
                }
                break;
            case c_numberOfReferrals:
                navigator.openReferral();
                break;
            case c_numberOfContestEntries:
                navigator.openContests();
                break;
            default:
                break;
        }
    }
}
