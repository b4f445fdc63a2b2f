package app.launcher.model;

import android.os.IBinder;

public final class ApiServiceProxy extends RemoteServiceProxy {
    public ApiServiceProxy(IBinder remote) {
        super(remote);
    }
}
