package app.launcher.model;

import android.os.IBinder;

/**
 * A client of the remote API service, over the binder that binding to the service gave.
 */
public final class ApiServiceClient implements ServiceClient {
    private final IBinder service;

    public ApiServiceClient(IBinder service) {
        this.service = service;
    }

    @Override
    public RemoteServiceProxy getService() {
        return new ApiServiceProxy(service);
    }
}
