package app.launcher.model;

public interface RemoteCall {
    void accept(Object client, Object task);
}
