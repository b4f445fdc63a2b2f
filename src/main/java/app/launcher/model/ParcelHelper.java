package app.launcher.model;

import android.os.Parcel;

public abstract class ParcelHelper {
    public static final int defaultFlags = 0;

    /**
     * Writes a presence marker and then the request, as Parcel.readTypedObject reads it.
     */
    public static void writeParcelable(Parcel parcel, ServiceRequest request) {
        parcel.writeTypedObject(request, defaultFlags);
    }
}
