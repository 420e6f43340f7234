/*
 * Sends a typed promo or referral code with applyPromo. When the "applypromoregistration" answer
 * comes back, it shows that answer's promo_message and opens the permissions step. Skip makes no
 * server call. It tells the host through onSkipped and then opens permissions. The host activity
 * must implement PromoListener.
 */
package garteto;

import android.text.InputType;
import android.widget.EditText;

// Registration step: a promo or a friend's referral code, which the user may skip.
public class PromoFragment extends StepFragment {

    public interface PromoListener {
        void setHeaderText(String title);

        void showPermissions();

        void onSkipped();
    }

    @Override
    protected void setUp() {
        PromoListener listener = (PromoListener) requireActivity();
        listener.setHeaderText("Promo Code");
        showMessage("Have a promo or referral code?");
        EditText code = field(0, "Code", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        button(button, "APPLY", v -> api().applyPromo(text(code)));
        button(secondary, "Skip", v -> {
            // Called before showPermissions, so the host hears of the skip before the step
            // changes.
            listener.onSkipped();
            listener.showPermissions();
        });
        onAnswer("applypromoregistration", answer -> {
            AppLog.showMessage(answer.getStringExtra("promo_message"));
            listener.showPermissions();
        });
    }
}
