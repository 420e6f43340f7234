/*
 * Robolectric tests for the GMS-side pieces, covering three areas. First, how two creators read
 * safe-parcel fields written by id. Second, how ClientConnectionListener turns connect, disconnect
 * and failure calls into a client's callbacks and flags. Third, how ScopedServiceClient checks the
 * scopes that expandScopes reports against those requested in ClientSettings. The static implied
 * field is the only state shared between a test and its Client subclass, and it must be set before
 * each Client is constructed.
 */
package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies working Parcel, Bundle, Looper and application context outside a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsPiecesTest {

    @Test
    public void creatorsReadTheirFieldLayout() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 7);
        SafeParcelWriter.writeLong(parcel, 9, 42L);
        SafeParcelWriter.writeInt(parcel, 2, 8);
        SafeParcelWriter.writeLong(parcel, 3, 5L);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // The parcel must be rewound to the start before the creator reads it.
        parcel.setDataPosition(0);
        ConfigParams params = (ConfigParams) new ConfigCreator().createFromParcel(parcel);
        assertEquals(1, params.firstInt);
        assertEquals(8, params.secondInt);
        assertEquals(5L, params.firstLong);
        assertEquals(-1L, params.secondLong);

        parcel = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 4, 1);
        // The Status is written after an unrelated field 4, and the test expects it to come back
        // with its code and message intact.
        SafeParcelWriter.writeParcelable(parcel, 1, new Status(CommonStatusCodes.TIMEOUT, "slow"), 0, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        Status status = ((StatusResult) new StatusResultCreator().createFromParcel(parcel)).status;
        assertEquals(CommonStatusCodes.TIMEOUT, status.getStatusCode());
        assertEquals("slow", status.getStatusMessage());
    }

    @Test
    public void listenerConnectsSuspendsThenDisconnects() {
        List<String> events = new ArrayList<>();
        ClientImpl client = new ClientImpl(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                events.add("connected " + bundle.getString("user"));
            }

            @Override
            public void onConnectionSuspended(int cause) {
                events.add("suspended " + cause);
            }
        }, result -> events.add("failed " + result.getErrorCode()));
        ClientConnectionListener listener = new ClientConnectionListener(client);
        Bundle bundle = new Bundle();
        bundle.putString("user", "ann");

        listener.onConnected(bundle);
        listener.onDisconnected(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST, false);
        assertTrue(client.connectionSuspended);
        listener.onDisconnected(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED, false);
        assertFalse(client.connectionSuspended);
        assertNull(client.lastResult);
        listener.onFailure(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals(List.of("connected ann", "suspended 2", "failed 7"), events);
    }

    @Test
    public void clientRefusesScopesThatWereNotRequested() {
        Context context = RuntimeEnvironment.getApplication();
        Scope email = new Scope("email");
        Scope profile = new Scope("profile");
        ClientSettings settings = new ClientSettings(null, Set.of(email, profile), Collections.emptyMap(), 0, null, "menu.quor", "menu.quor", null);

        // Set before each construction, because the check runs inside the constructor.
        implied = Set.of(email);
        assertEquals(Set.of(email), new Client(context, settings).getScopes());
        implied = Set.of(email, new Scope("drive"));
        assertThrows(IllegalStateException.class, () -> new Client(context, settings));
    }

    /** Read by expandScopes, which runs before Client's own fields are set. */
    static Set<Scope> implied;

    /**
     * A minimal client whose overrides only return fixed values; the test only constructs it and
     * reads its scopes.
     */
    static class Client extends ScopedServiceClient<IInterface> {
        Client(Context context, ClientSettings settings) {
            // Uses the main looper and the shared supervisor and availability instances for the
            // given context.
            super(context, Looper.getMainLooper(), GmsClientSupervisor.getInstance(context), GoogleApiAvailability.getInstance(), 1, settings, null, null);
        }

        @Override
        public Set<Scope> expandScopes(Set<Scope> scopes) {
            // Ignores the requested set and returns whatever the test put in implied.
            return implied;
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }

        @Override
        protected String getServiceDescriptor() {
            return "test";
        }

        @Override
        protected String getStartServiceAction() {
            return "test";
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
