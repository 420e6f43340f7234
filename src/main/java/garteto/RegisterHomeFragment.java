/*
 * Takes first name, last name and email and checks them. Once they pass, it replaces itself in its
 * own container with a RegisterStepFragment that carries the three values as arguments. The
 * transaction goes on the back stack, so Back returns to these filled fields. The host activity
 * must implement Listener.
 */
package garteto;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

// Registration with email, first step: the user's name and email; the password follows.
public class RegisterHomeFragment extends StepFragment {

    public interface Listener {
        void onTitleChanged(String title);
    }

    @Override
    protected void setUp() {
        ((Listener) requireActivity()).onTitleChanged("Get Started");
        EditText first = field(0, "First name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        EditText last = field(1, "Last name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        EditText email = field(2, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        button(button, "NEXT", v -> {
            // Names are checked before the email, so a form with an empty name and a bad email
            // shows only the name error.
            if (text(first).isEmpty() || text(last).isEmpty()) {
                AppLog.showError("Please enter your first and last name.");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(text(email)).matches()) {
                AppLog.showError("Please enter a valid email address.");
            } else {
                Bundle args = new Bundle();
                // These keys must match the ones RegisterStepFragment reads back.
                args.putString("first_name", text(first));
                args.putString("last_name", text(last));
                args.putString("email", text(email));
                RegisterStepFragment step = new RegisterStepFragment();
                step.setArguments(args);
                // getId() is this fragment's container id, so the next step takes the same place
                // on screen.
                getParentFragmentManager().beginTransaction().replace(getId(), step).addToBackStack(null).commit();
            }
        });
    }
}
