/*
 * Reads the name and email that RegisterHomeFragment put in the arguments and takes the password
 * twice. Once both checks pass it calls registerWithEmail with all of them and the session
 * campus's id. Nothing here moves to another screen. The host activity must implement Listener.
 */
package garteto;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

// Registration with email, second step: the password; the account is then made on the campus
// the user chose (the host moves on at "registerwithemail").
public class RegisterStepFragment extends StepFragment {

    public interface Listener {
        void onTitleChanged(String title);
    }

    @Override
    protected void setUp() {
        ((Listener) requireActivity()).onTitleChanged("Create Password");
        // requireArguments throws IllegalStateException when the fragment was made without
        // arguments.
        Bundle args = requireArguments();
        showMessage(args.getString("email"));
        EditText password = field(0, "Password (6 or more characters)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText confirm = field(1, "Confirm password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button(button, "CREATE ACCOUNT", v -> {
            // Read straight from the field. Length counts chars, so "abc123" (6) passes and
            // "abc12" (5) fails.
            String chosen = password.getText().toString();
            if (chosen.length() < 6) {
                AppLog.showError("Your password needs 6 or more characters.");
            } else if (!chosen.equals(confirm.getText().toString())) {
                AppLog.showError("The passwords do not match.");
            } else {
                // getCampus() must return a campus here, or reading campusid throws
                // NullPointerException.
                api().registerWithEmail(args.getString("first_name"), args.getString("last_name"), args.getString("email"),
                        chosen, AppSession.getInstance().getCampus().campusid);
            }
        });
    }
}
