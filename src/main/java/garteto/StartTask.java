/*
 * Runs for a ServiceClient by calling onStart on the delegate it fetches through
 * ServiceClient.getDelegate, and reports a fixed priority of 5.
 */
package garteto;

import com.google.android.gms.dynamic.LifecycleDelegate;

public final class StartTask implements ServiceClient.Task {
    public final ServiceClient owner;

    public StartTask(ServiceClient serviceClient) {
        this.owner = serviceClient;
    }

    @Override
    public final int getPriority() {
        return 5;
    }

    @Override
    public final void onEvent(LifecycleDelegate lifecycleDelegate) {
        ServiceClient.getDelegate(this.owner).onStart();
    }
}
