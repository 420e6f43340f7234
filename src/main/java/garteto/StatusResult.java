package garteto;

import com.google.android.gms.common.api.Status;

/**
 * A result that holds only its Status.
 */
public final class StatusResult {
    public final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }
}
