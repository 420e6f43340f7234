package garteto;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public class StatusException extends BaseStatusException {
    /**
     * The status is marked recently non-null, so pass a non-null status.
     */
    public StatusException(@RecentlyNonNull Status status) {
        super(status);
    }
}
