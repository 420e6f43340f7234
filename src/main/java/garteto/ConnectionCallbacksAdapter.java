/*
 * Forwards BaseGmsClient's two connection events to a wrapped ConnectionCallbacks, unchanged:
 * connected with its Bundle, and suspended with its cause code. This lets that listener be used
 * where BaseGmsClient's own interface is expected.
 */
package garteto;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

/** Hands BaseGmsClient's connection callbacks on to ConnectionCallbacks. */
public final class ConnectionCallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {
    public final ConnectionCallbacks callbacks;

    public ConnectionCallbacksAdapter(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onConnected(Bundle bundle) {
        callbacks.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        callbacks.onConnectionSuspended(cause);
    }
}
