/*
 * Shows the campus's affiliations from AppSession in a single-choice list; a tap sends the chosen
 * id to the server, and the "setaffiliation" answer moves the host screen on to programs.
 */
package garteto;

import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

// Registration step: the user's affiliation on the campus (student, staff...).
public class AffiliationsFragment extends StepFragment {

    /**
     * The host activity must implement this, because setUp casts requireActivity() to it and
     * otherwise throws ClassCastException.
     */
    public interface AffiliationsListener {
        void setHeaderText(String title);

        void showPrograms();
    }

    @Override
    protected void setUp() {
        AffiliationsListener listener = (AffiliationsListener) requireActivity();
        listener.setHeaderText("Affiliation");
        showMessage("Which best describes you?");
        List<Affiliation> affiliations = AppSession.getInstance().getAffiliations();
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, affiliations));
        list.setVisibility(View.VISIBLE);
        list.setOnItemClickListener((parent, view, position, id) -> api().setAffiliation(affiliations.get(position).id));
        onAnswer("setaffiliation", answer -> listener.showPrograms());
    }
}
