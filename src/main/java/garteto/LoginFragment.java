/*
 * Builds the sign-in step: it sets the host's title, adds an email and a password field, and wires
 * a button that checks both before the API is asked to sign in.
 */
package garteto;

import android.text.InputType;
import android.widget.EditText;

// Sign-in with email and password; the host moves on at "loginwithemailandpassword".
public class LoginFragment extends StepFragment {

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    /**
     * The hosting activity must implement TitleListener, or this cast throws ClassCastException.
     */
    @Override
    protected void setUp() {
        ((TitleListener) requireActivity()).onTitleChanged("Login");
        EditText email = field(0, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = field(1, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button(button, "LOG IN", v -> {
            if (!text(email).contains("@")) {
                AppLog.showError("Please enter your email address.");
            } else if (text(password).isEmpty()) {
                AppLog.showError("Please enter your password.");
            } else {
                // The password is read straight from the field rather than through text(), so it
                // is sent exactly as typed.
                api().loginWithEmailAndPassword(text(email), password.getText().toString());
            }
        });
    }
}
