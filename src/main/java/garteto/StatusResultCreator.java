package garteto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads headers until the parcel position reaches end. If no header matches 1, status
        // stays null and StatusResult is built with null.
        int end = SafeParcelReader.A(parcel);
        Status status = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.t(parcel);
            if (SafeParcelReader.l(header) != 1) {
                SafeParcelReader.z(parcel, header);
            } else {
                status = SafeParcelReader.e(parcel, header, Status.CREATOR);
            }
        }
        SafeParcelReader.k(parcel, end);
        return new StatusResult(status);
    }

    @Override
    public final Object[] newArray(int size) {
        // Sized for StatusResult, matching the type createFromParcel returns.
        return new StatusResult[size];
    }
}
