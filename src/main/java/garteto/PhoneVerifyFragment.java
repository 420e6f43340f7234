/*
 * Takes the texted code and sends it with verifyPhone. The promo step opens in the callback
 * registered for the "verifyphone" answer. The host activity must implement PhoneVerifyListener.
 */
package garteto;

import android.text.InputType;
import android.widget.EditText;

// Registration step: the code the server texted to the phone.
public class PhoneVerifyFragment extends StepFragment {

    public interface PhoneVerifyListener {
        void setHeaderText(String title);

        void showPromo();
    }

    @Override
    protected void setUp() {
        PhoneVerifyListener listener = (PhoneVerifyListener) requireActivity();
        listener.setHeaderText("Verify Phone");
        User user = AppSession.getInstance().getUser();
        // With no user in the session the prompt reads "your phone" rather than throwing on
        // user.phone.
        showMessage("Enter the code we sent to " + (user == null ? "your phone" : user.phone) + ".");
        EditText code = field(0, "Code", InputType.TYPE_CLASS_NUMBER);
        button(button, "VERIFY", v -> api().verifyPhone(text(code)));
        onAnswer("verifyphone", answer -> listener.showPromo());
    }
}
