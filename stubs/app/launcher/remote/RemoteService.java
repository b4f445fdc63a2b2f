// Stand-in for the remote API service: a binder in this process that answers a request's payload in upper case.
package app.launcher.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Locale;

import app.launcher.model.ServiceRequest;

public final class RemoteService extends Binder {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder callback = data.readStrongBinder();
        ServiceRequest request = data.readTypedObject(ServiceRequest.CREATOR);
        Parcel answer = Parcel.obtain();
        try {
            answer.writeString(request.payload.toUpperCase(Locale.ROOT));
            callback.transact(code, answer, null, FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
