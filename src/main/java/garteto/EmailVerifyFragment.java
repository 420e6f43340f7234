package garteto;

import android.text.InputType;
import android.widget.EditText;

// Verification of the user's email: the server sends a code to it when the step opens. The user
// may sign out instead, back to the welcome screen.
public class EmailVerifyFragment extends StepFragment {

    public interface EmailVerifyListener {
        void setHeaderText(String title);

        void showPromo();

        void openWelcome();
    }

    @Override
    protected void setUp() {
        EmailVerifyListener listener = (EmailVerifyListener) requireActivity();
        listener.setHeaderText("Verify Email");
        User user = AppSession.getInstance().getUser();
        showMessage("Enter the code we sent to " + (user == null ? "your email" : user.email) + ".");
        EditText code = field(0, "Code", InputType.TYPE_CLASS_NUMBER);
        button(button, "VERIFY", v -> api().verifyEmail(text(code)));
        button(secondary, "Sign out", v -> {
            AppSession.getInstance().clearUser();
            listener.openWelcome();
        });
        onAnswer("verifyemail", answer -> listener.showPromo());
        new ApiClient(null).requestEmailVerification();
    }
}
