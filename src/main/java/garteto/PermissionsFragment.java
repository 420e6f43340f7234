/*
 * Asks for fine location permission and then always opens Home through the host activity, whatever
 * the user answers. ALLOW skips the system prompt when the permission is already held. Otherwise
 * it launches the prompt, and the launcher's result callback opens Home even on a denial. "Not
 * now" opens Home directly. The host activity must implement PermissionsListener, because the
 * listener is a cast of it.
 */
package garteto;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

// Last registration step: the location permission (to find dining nearby), then Home.
public class PermissionsFragment extends StepFragment {

    public interface PermissionsListener {
        void setHeaderText(String title);

        void openHome();
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires. The granted flag is not read, so a denial still
     * leads to Home.
     */
    private final ActivityResultLauncher<String> askLocation =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> listener().openHome());

    /**
     * Casts on each call, so a host activity that doesn't implement PermissionsListener throws
     * ClassCastException the first time the listener is used.
     */
    private PermissionsListener listener() {
        return (PermissionsListener) requireActivity();
    }

    @Override
    protected void setUp() {
        listener().setHeaderText("Permissions");
        showMessage("Allow location access to find dining locations near you.");
        button(button, "ALLOW", v -> {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                listener().openHome();
            } else {
                askLocation.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        button(secondary, "Not now", v -> listener().openHome());
    }
}
