package garteto;

import com.google.android.gms.dynamic.LifecycleDelegate;

/**
 * Holds the lifecycle delegate that its tasks act on.
 */
public class ServiceClient {
    public LifecycleDelegate delegate;

    /** One lifecycle step: its priority and what it does to the delegate. */
    public interface Task {
        int getPriority();

        void onEvent(LifecycleDelegate delegate);
    }

    public static LifecycleDelegate getDelegate(ServiceClient client) {
        return client.delegate;
    }
}
