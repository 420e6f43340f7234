/*
 * Wraps a Play services Status as an ApiException subtype, handing it unchanged to the superclass
 * constructor.
 */
package garteto;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class StatusException extends ApiException {
    public StatusException(@RecentlyNonNull Status status) {
        super(status);
    }
}
