package garteto;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * What a connecting client reports back to its owner.
 */
public interface ClientCallbacks {
    void onConnected(Bundle bundle);

    void onDisconnected(int cause, boolean lost);

    void onFailure(ConnectionResult connectionResult);
}
