/*
 * Lists the session's programs as single-choice rows. Tapping one sends its id with setProgram,
 * and the phone step opens in the callback registered for the "setprogram" answer. The host
 * activity must implement ProgramsListener.
 */
package garteto;

import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

// Registration step: the user's program.
public class ProgramsFragment extends StepFragment {

    public interface ProgramsListener {
        void setHeaderText(String title);

        void showPhone();
    }

    @Override
    protected void setUp() {
        ProgramsListener listener = (ProgramsListener) requireActivity();
        listener.setHeaderText("Program");
        showMessage("Which program are you in?");
        List<Affiliation> programs = AppSession.getInstance().getPrograms();
        // ArrayAdapter labels each row with the Affiliation's toString.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, programs));
        list.setVisibility(View.VISIBLE);
        // The same programs list backs the adapter, so the tapped position indexes the program the
        // row shows.
        list.setOnItemClickListener((parent, view, position, id) -> api().setProgram(programs.get(position).id));
        onAnswer("setprogram", answer -> listener.showPhone());
    }
}
