/*
 * Takes a phone number and sends it with requestPhoneVerification. The verify step opens only in
 * the callback registered for the "requestphoneverification" answer, never on the button press
 * itself. The host activity must implement PhoneListener.
 */
package garteto;

import android.text.InputType;
import android.widget.EditText;

// Registration step: the phone number the server sends a code to.
public class PhoneFragment extends StepFragment {

    public interface PhoneListener {
        void setHeaderText(String title);

        void showPhoneVerify();
    }

    @Override
    protected void setUp() {
        PhoneListener listener = (PhoneListener) requireActivity();
        listener.setHeaderText("Phone Number");
        showMessage("We will text you a code to verify your phone.");
        EditText phone = field(0, "Mobile phone number", InputType.TYPE_CLASS_PHONE);
        // The number goes to the server as typed, with no format check on this side.
        button(button, "SEND CODE", v -> api().requestPhoneVerification(text(phone)));
        onAnswer("requestphoneverification", answer -> listener.showPhoneVerify());
    }
}
