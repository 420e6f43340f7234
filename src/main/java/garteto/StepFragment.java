package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

// A sign-in or registration step: a message, a list, up to three fields and two buttons (each
// shown by the step that uses it), and the server's answers it waits for while shown.
public abstract class StepFragment extends Fragment {

    // What the step does with an answer (the broadcast, with its extras).
    protected interface Then {
        void run(Intent answer);
    }

    protected TextView message;
    protected ListView list;
    protected EditText[] fields;
    protected Button button;
    protected Button secondary;
    private final Map<String, Then> answers = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Then then = answers.get(intent.getAction());
            if (then != null && isAdded()) {
                then.run(intent);
            }
        }
    };

    // Shows the views the step uses, wires them and asks the server what it needs.
    protected abstract void setUp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_register_step, container, false);
        message = view.findViewById(ResourceIds2.step_message);
        list = view.findViewById(ResourceIds2.step_list);
        fields = new EditText[] {view.findViewById(ResourceIds2.step_field1), view.findViewById(ResourceIds2.step_field2),
                view.findViewById(ResourceIds2.step_field3)};
        button = view.findViewById(ResourceIds2.step_button);
        secondary = view.findViewById(ResourceIds2.step_secondary);
        ThemeUtils.applyTheme(view);
        setUp();
        return view;
    }

    protected void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    protected EditText field(int index, String hint, int inputType) {
        EditText field = fields[index];
        field.setHint(hint);
        field.setInputType(inputType);
        field.setVisibility(View.VISIBLE);
        ViewAnimations.tintInput(field, ThemeUtils.accentColor());
        return field;
    }

    protected static String text(EditText field) {
        return field.getText().toString().trim();
    }

    protected void button(Button button, String title, View.OnClickListener onClick) {
        button.setText(title);
        button.setOnClickListener(onClick);
        button.setVisibility(View.VISIBLE);
        if (button == this.button) {
            ThemeUtils.styleButton(button);
        }
    }

    // The server's answer on the action, while the step is shown.
    protected void onAnswer(String action, Then then) {
        answers.put(action, then);
    }

    // A call that shows its progress and the server's error on the screen.
    protected ApiClient api() {
        return new ApiClient(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        for (String action : answers.keySet()) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
    }
}
