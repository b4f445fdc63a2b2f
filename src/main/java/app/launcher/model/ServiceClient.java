package app.launcher.model;

public interface ServiceClient {
    RemoteServiceProxy getService();
}
