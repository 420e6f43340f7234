/*
 * Shows one inbox message's HTML body in a WebView. The message id arrives in the argument bundle,
 * and the message is looked up in the session list when the view is built. JavaScript is enabled
 * by a feature flag or by the message's own setting, and the body is loaded from memory rather
 * than from a URL. The host activity must implement OnInboxMessageInteractionListener.
 */
package menu.quor.home.inboxfragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

import garteto.AppLog;
import garteto.FeatureFlags;
import garteto.InboxMessage;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

public class InboxMessageFragment extends Fragment {

    public WebView webView;

    public OnInboxMessageInteractionListener listener;
    public long inboxId = 0;
    public InboxMessage message;
    public View rootView;

    /**
     * The pager adapter's getItemPosition also reads the key "message_inboxid", so the two must
     * stay in step.
     */
    public static InboxMessageFragment newInstance(long inboxId) {
        InboxMessageFragment fragment = new InboxMessageFragment();
        Bundle args = new Bundle();
        args.putLong("message_inboxid", inboxId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        if(this.message != null) {
            AppLog.debug("HomeInboxMessageFragment on resume = " + this.message.title);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void applyJavaScriptSetting(InboxMessage inboxMessage)
    {
        // JavaScript is on when the app-wide feature flag is set or the message has
        // javascript_enabled equal to 1. A null message relies on the flag alone.
        final boolean allowJavaScript = FeatureFlags.hasFeatureWithKey("FEA_MESSAGES_ALLOW_JAVASCRIPT")
                || (inboxMessage != null && (inboxMessage.javascript_enabled == 1));

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(allowJavaScript);
        }
    }

    public void setupWebView(InboxMessage inboxMessage) {
        applyJavaScriptSetting(inboxMessage);
        // With a WebViewClient set, links tapped in the message load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInboxMessageInteractionListener) {
            listener = (OnInboxMessageInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() == null) {
            AppLog.debug("homeinboxmessagefragment - arguments null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutIds.inboxMessageFragment, container, false);
        this.inboxId = this.getArguments().getLong("message_inboxid");
        // The message is looked up each time the view is created, so a recreated page shows the
        // message's current contents.
        this.message = InboxMessage.getInboxMessageFromArray(inboxId);

        this.webView = rootView.findViewById(ResourceIds2.inboxWebView);
        // Settings are applied before loading, so the JavaScript choice applies to the body.
        setupWebView(this.message);
        if (message != null) {
            // The body is sent base64-encoded from its UTF-8 bytes. This stops loadData from
            // reading characters such as '#' and '%', or non-ASCII text, as URL encoding.
            String data = Base64.encodeToString(message.body.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            webView.loadData(data, "text/html; charset=utf-8", "base64");
        } else {
            // With no matching message the WebView stays blank.
            AppLog.debug("inboxMessage is null in Homeinboxmessagefragment");
        }

        ThemeUtils.applyTheme(rootView);

        return rootView;
    }

    public interface OnInboxMessageInteractionListener {
    }
}
