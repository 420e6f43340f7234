package garteto;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A client's connection state, guarded by its lock, and the callbacks it reports to.
 */
public class ClientImpl {
    public final Lock lock = new ReentrantLock();
    public final GoogleApiClient.ConnectionCallbacks callbacks;
    public final GoogleApiClient.OnConnectionFailedListener failedListener;
    public Bundle bundle;
    public ConnectionResult lastResult;
    public boolean connectionSuspended;

    public ClientImpl(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public static Lock getLock(ClientImpl client) {
        return client.lock;
    }

    public static void setBundle(ClientImpl client, Bundle bundle) {
        client.bundle = bundle;
    }

    public static void setConnectionResult(ClientImpl client, ConnectionResult result) {
        client.lastResult = result;
    }

    public static boolean isConnectionSuspended(ClientImpl client) {
        return client.connectionSuspended;
    }

    public static ConnectionResult getLastResult(ClientImpl client) {
        return client.lastResult;
    }

    public static void setConnectionSuspended(ClientImpl client, boolean suspended) {
        client.connectionSuspended = suspended;
    }

    public static GoogleApiClient.ConnectionCallbacks getCallbacks(ClientImpl client) {
        return client.callbacks;
    }

    /** Reports the last result: a success to onConnected with the bundle, a failure to the listener. */
    public static void updateState(ClientImpl client) {
        if (client.lastResult == null) {
            return;
        }
        if (client.lastResult.isSuccess()) {
            client.callbacks.onConnected(client.bundle);
        } else {
            client.failedListener.onConnectionFailed(client.lastResult);
        }
    }

    /** Drops the connection: the client holds no result and no bundle until it connects again. */
    public static void handleDisconnect(ClientImpl client, int cause, boolean lost) {
        client.lastResult = null;
        client.bundle = null;
    }
}
