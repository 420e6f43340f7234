package garteto;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.A(parcel);
        // Defaults are 1, 1, -1 and -1 for any field the parcel lacks. If a header repeats, the
        // last value read wins.
        int firstInt = 1;
        int secondInt = 1;
        long firstLong = -1;
        long secondLong = -1;
        // Reads until the parcel position reaches end. Unmatched headers go to z() and leave the
        // defaults untouched.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.l(header)) {
                case 1:
                    firstInt = SafeParcelReader.v(parcel, header);
                    break;
                case 2:
                    secondInt = SafeParcelReader.v(parcel, header);
                    break;
                case 3:
                    firstLong = SafeParcelReader.w(parcel, header);
                    break;
                case 4:
                    secondLong = SafeParcelReader.w(parcel, header);
                    break;
                default:
                    SafeParcelReader.z(parcel, header);
                    break;
            }
        }
        SafeParcelReader.k(parcel, end);
        return new ConfigParams(firstInt, secondInt, firstLong, secondLong);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConfigParams[size];
    }
}
