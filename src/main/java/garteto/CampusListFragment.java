package garteto;

import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import menu.quor.StartSelectCampusActivity;

// The campuses of the app's backend, from the server: the one the user taps is the picker's
// selected campus, and the picker's Continue goes on with it.
public class CampusListFragment extends StepFragment {

    // The picker. Other hosts implement none of it.
    public interface CampusListListener {
        default void onCampusSelected() {
        }

        default void showTitleText(String title) {
        }

        default void showContentViews() {
        }
    }

    @Override
    protected void setUp() {
        CampusListListener listener = (CampusListListener) requireActivity();
        List<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names);
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
        list.setOnItemClickListener((parent, view, position, id) ->
                StartSelectCampusActivity.selectedCampus = AppSession.getInstance().getCampusList().get(position));
        requireActivity().findViewById(ResourceIds2.continueButton).setOnClickListener(v -> {
            if (StartSelectCampusActivity.selectedCampus == null) {
                AppLog.showError("Please select your campus.");
            } else {
                listener.onCampusSelected();
            }
        });
        onAnswer("getcampuslist", answer -> {
            names.clear();
            for (Campus campus : AppSession.getInstance().getCampusList()) {
                names.add(campus.name);
            }
            adapter.notifyDataSetChanged();
            listener.showTitleText("Select Campus");
            listener.showContentViews();
        });
        api().getCampusList();
    }
}
