package app.launcher.model;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder that the remote service answers through, with the call's transaction code.
 */
public final class TaskBinderCallback extends Binder {
    private final PendingTask task;
    private final int code;

    public TaskBinderCallback(PendingTask task, int code) {
        this.task = task;
        this.code = code;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != this.code) {
            return super.onTransact(code, data, reply, flags);
        }
        task.result = data.readString();
        return true;
    }
}
