/*
 * Forwards BaseGmsClient's connection-failure event, with its ConnectionResult unchanged, to a
 * wrapped OnConnectionFailedListener, so that listener can be registered where BaseGmsClient
 * expects its own interface.
 */
package garteto;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

/** Hands BaseGmsClient's connection failures on to OnConnectionFailedListener. */
public final class ConnectionErrorAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {
    public final OnConnectionFailedListener listener;

    public ConnectionErrorAdapter(OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        listener.onConnectionFailed(result);
    }
}
