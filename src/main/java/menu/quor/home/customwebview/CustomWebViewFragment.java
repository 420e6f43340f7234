/*
 * Web view pane driven by three arguments: a URL, whether to show a loading dialog (the HUD), and
 * whether to show back/forward buttons. newInstance stores them in the argument bundle, onCreate
 * reads them back, and onCreateView builds the WebView, wires the buttons and loads the URL. A
 * WebViewClient opens the dialog when a page starts; when the page finishes, it dismisses the
 * dialog and syncs the buttons' enabled state with the page history. The host activity must
 * implement OnWebViewInteractionListener, or attaching fails.
 */
package menu.quor.home.customwebview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import garteto.AppLog;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

public class CustomWebViewFragment extends Fragment {

    private static final String ARG_PARAM_URL = "ARG_PARAM_URL";
    private static final String ARG_PARAM_SHOW_HUD = "ARG_PARAM_SHOW_HUD";
    private static final String ARG_PARAM_SHOW_BACKFORWARD = "ARG_PARAM_SHOW_BACKFORWARD";

    public String url;
    public boolean showHud;
    public boolean showBackForward;

    public RelativeLayout controlsLayout;
    public Button backButton;
    public Button forwardButton;

    public OnWebViewInteractionListener listener;

    public WebView webView;
    /**
     * Loading dialog. It stays non-null after being dismissed in onPageFinished and is reset to
     * null only in onPause, so it appears for the first page start after creation or resume, not
     * for later navigations.
     */
    public ProgressDialog progressDialog = null;

    public CustomWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Static read of showHud, called from the anonymous WebViewClient with the enclosing fragment
     * instance.
     */
    public static boolean shouldShowHud(CustomWebViewFragment fragment) {
        return fragment.showHud;
    }

    /**
     * The options go into the argument bundle rather than only into fields, so they survive the
     * system recreating the fragment; onCreate copies them back.
     */
    public static CustomWebViewFragment newInstance(String url, boolean showHud, boolean backForward) {
        CustomWebViewFragment fragment = new CustomWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_URL, url);
        args.putBoolean(ARG_PARAM_SHOW_HUD, showHud);
        args.putBoolean(ARG_PARAM_SHOW_BACKFORWARD, backForward);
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

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Cleared so that the next onPageStarted after resuming can open a fresh dialog.
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWebViewInteractionListener) {
            listener = (OnWebViewInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once with this
            // exception.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults: a null url and both flags false.
        if (this.getArguments() != null) {
            url = this.getArguments().getString(ARG_PARAM_URL);
            showHud = this.getArguments().getBoolean(ARG_PARAM_SHOW_HUD);
            showBackForward = this.getArguments().getBoolean(ARG_PARAM_SHOW_BACKFORWARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.customWebviewFragment, container, false);

        // Without a URL the inflated layout is returned untouched: no theme, no WebView settings
        // and no client.
        if (url == null || url.length() == 0)
            return view;

        ThemeUtils.applyTheme(view);

        webView = view.findViewById(ResourceIds2.customWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        controlsLayout = view.findViewById(ResourceIds2.controlsLayout);
        backButton = view.findViewById(ResourceIds2.backButton);
        forwardButton = view.findViewById(ResourceIds2.forwardButton);

        controlsLayout.setBackgroundColor(Color.WHITE);

        backButton.setTextColor(ThemeUtils.accentColor());
        forwardButton.setTextColor(ThemeUtils.accentColor());

        // Each button acts only when the history allows it, so a tap at either end does nothing.
        // Their enabled state is synced on every onPageFinished.
        if (showBackForward) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
        } else {
            // GONE hides the control bar and frees its space in the layout.
            controlsLayout.setVisibility(View.GONE);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                AppLog.debug("WebViewClient onPageFinished");

                Activity activity = getActivity();
                // The page can finish after the host has begun closing; in that case the button
                // and dialog updates are skipped.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    // activity is no longer valid, don't do anything!
                    return;
                }

                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());

                if (shouldShowHud(CustomWebViewFragment.this)) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                AppLog.debug("WebViewClient onPageStarted");

                if (progressDialog != null || !shouldShowHud(CustomWebViewFragment.this)) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    // activity is no longer valid, don't do anything!
                    return;
                }

                // Showing a dialog needs a live activity window, hence the checks above. The
                // dialog is indeterminate, and the user can cancel it with back.
                progressDialog = ProgressDialog.show(activity, null, "Loading...");
                AppLog.trackDialog(activity, progressDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
            }
        });

        if (url != null && !url.equalsIgnoreCase(""))
            webView.loadUrl(url);

        return view;
    }

    public interface OnWebViewInteractionListener {
    }
}
