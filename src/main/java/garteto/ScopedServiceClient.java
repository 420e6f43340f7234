/*
 * Base client for a Google Play services connection whose account and scopes come from a
 * ClientSettings object. Every public constructor ends in the full one. That constructor wraps the
 * two callbacks in adapters for BaseGmsClient, copies the account, and checks the requested scopes
 * once through validateScopes. Subclasses may override expandScopes to map requested scopes, and
 * validateScopes rejects any result that holds a scope outside the request. The account and the
 * validated scope set are stored in final fields and returned as they are by the getters.
 */
package garteto;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.Set;

/**
 * Service client that takes its account and scopes from its connection settings. Subclasses may
 * map the requested scopes to implied ones, but may not add scopes that were not requested.
 */
public abstract class ScopedServiceClient<T extends IInterface>
        extends BaseGmsClient<T>
        implements Api.Client,
                   com.google.android.gms.common.internal.zaj {

    /**
     * Taken from clientSettings at construction and may be null, in line with the nullable
     * getAccount.
     */
    public final Account                    account;
    public final ClientSettings             clientSettings;
    public final Set<Scope> scopes;

    public ScopedServiceClient(
            @RecentlyNonNull
            final Context context,
            @RecentlyNonNull
            final Looper looper,
            final int clientType,
            @RecentlyNonNull
            final ClientSettings clientSettings,
            @RecentlyNonNull
            final
            ConnectionCallbacks connectionCallbacks,
            @RecentlyNonNull
            final OnConnectionFailedListener connectionFailedListener) {
        // Uses the shared supervisor and checker instances. Unlike the full constructor, both
        // callbacks pass through Preconditions.checkNotNull here.
        this(context,
                looper,
                GmsClientSupervisor.getInstance(context),
                GoogleApiAvailability.getInstance(),
                clientType,
                clientSettings,
                Preconditions.checkNotNull(connectionCallbacks),
                Preconditions.checkNotNull(connectionFailedListener));
    }

    /**
     * @deprecated
     *             Use {@link #ScopedServiceClient(Context, Looper, int, ClientSettings,
     *             ConnectionCallbacks, OnConnectionFailedListener)} instead.
     */
    @Deprecated
    public ScopedServiceClient(
            @RecentlyNonNull
            final Context context,
            @RecentlyNonNull
            final Looper looper,
            final int clientType,
            @RecentlyNonNull
            final ClientSettings clientSettings,
            @RecentlyNonNull
            final
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            @RecentlyNonNull
            final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The casts let a null argument through, but it then fails the null check in the delegated
        // constructor. A non-null object that does not also implement the internal interface
        // throws ClassCastException.
        this(context,
                looper,
                clientType,
                clientSettings,
                (ConnectionCallbacks)connectionCallbacks,
                (OnConnectionFailedListener)connectionFailedListener);
    }

    public ScopedServiceClient(
            final Context context,
            final Looper looper,
            final GmsClientSupervisor clientSupervisor,
            final GoogleApiAvailability availabilityChecker,
            final int clientType,
            final ClientSettings clientSettings,
            final ConnectionCallbacks connectionCallbacks,
            final OnConnectionFailedListener connectionFailedListener) {
        // A null clientSettings fails here on the zac() call, before any field is set. Null
        // callbacks reach the superclass as null through the wrap helpers.
        super(context,
                looper,
                clientSupervisor,
                availabilityChecker,
                clientType,
                wrapConnectionCallbacks(connectionCallbacks),
                wrapConnectionFailedListener(connectionFailedListener),
                clientSettings.zac());
        this.clientSettings = clientSettings;
        account = clientSettings.getAccount();
        // validateScopes calls the overridable expandScopes while this constructor runs, before a
        // subclass's own field initializers, so an override must not rely on its instance fields.
        scopes = validateScopes(clientSettings.getAllRequestedScopes());
    }

    @RecentlyNullable
    @Override
    public final Account getAccount() {
        return account;
    }

    @RecentlyNonNull
    @Override
    public final Set<Scope> getScopes() {
        return scopes;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        // Returns the validated scopes only when usesClientTelemetry() is true; otherwise it
        // returns the immutable empty set.
        return usesClientTelemetry() ? scopes : Collections.emptySet();
    }

    /**
     * Returns the scopes implied by the requested scopes. By default the given set is returned
     * unchanged. The result may not contain scopes that are missing from the given set.
     *
     * @param scopes The requested scopes.
     * @return The implied scopes.
     */
    public Set<Scope> expandScopes(@RecentlyNonNull final Set<Scope> scopes) {
        return scopes;
    }

    @RecentlyNonNull
    public final ClientSettings getClientSettings() {
        return clientSettings;
    }

    public static BaseGmsClient.BaseConnectionCallbacks wrapConnectionCallbacks(final ConnectionCallbacks connectionCallbacks) {
        // A null callback stays null, so BaseGmsClient receives no callback instead of an adapter
        // wrapping null.
        return connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks);
    }

    public static BaseGmsClient.BaseOnConnectionFailedListener wrapConnectionFailedListener(final OnConnectionFailedListener connectionFailedListener) {
        return connectionFailedListener == null
                ? null
                : new ConnectionErrorAdapter(connectionFailedListener);
    }

    /**
     * The check is subset-only, so an expansion may drop scopes. Example: a request of {A, B}
     * expanded to {A} passes, while an expansion to {A, C} throws IllegalStateException because C
     * was not requested.
     */
    public final Set<Scope> validateScopes(final Set<Scope> scopes) {
        Set<Scope> expandedScopes = expandScopes(scopes);
        for (Scope expandedScope : expandedScopes)
            if (!scopes.contains(expandedScope))
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
        // The expanded set, not the original request, becomes the stored scopes that getScopes
        // returns.
        return expandedScopes;
    }

}
