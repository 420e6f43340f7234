/*
 * Forwards connection callbacks into the ClientImpl it was built with. Each callback holds that
 * client's lock for the whole update, so its connection fields change together. A successful
 * connect records the bundle and a success result. A failure records the given result. Both then
 * call updateState.
 */
package garteto;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ClientConnectionListener implements ClientCallbacks {
    public final ClientImpl client;

    public ClientConnectionListener(ClientImpl clientImpl) {
        this.client = clientImpl;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // The lock is taken before the try, so the finally only releases a lock this thread holds.
        ClientImpl.getLock(this.client).lock();
        try {
            ClientImpl.setBundle(this.client, bundle);
            ClientImpl.setConnectionResult(this.client, ConnectionResult.RESULT_SUCCESS);
            ClientImpl.updateState(this.client);
        } finally {
            ClientImpl.getLock(this.client).unlock();
        }
    }

    @Override
    public final void onDisconnected(int cause, boolean lost) {
        ClientImpl.getLock(this.client).lock();
        try {
            // The first disconnect after a successful result marks the client suspended and tells
            // its callbacks through onConnectionSuspended. A disconnect while already suspended,
            // or with no successful last result, clears the flag and hands cause and lost to
            // handleDisconnect.
            if (!ClientImpl.isConnectionSuspended(this.client) && ClientImpl.getLastResult(this.client) != null && ClientImpl.getLastResult(this.client).isSuccess()) {
                ClientImpl.setConnectionSuspended(this.client, true);
                ClientImpl.getCallbacks(this.client).onConnectionSuspended(cause);
            } else {
                ClientImpl.setConnectionSuspended(this.client, false);
                ClientImpl.handleDisconnect(this.client, cause, lost);
            }
        } finally {
            ClientImpl.getLock(this.client).unlock();
        }
    }

    @Override
    public final void onFailure(ConnectionResult connectionResult) {
        ClientImpl.getLock(this.client).lock();
        try {
            ClientImpl.setConnectionResult(this.client, connectionResult);
            ClientImpl.updateState(this.client);
        } finally {
            ClientImpl.getLock(this.client).unlock();
        }
    }
}
