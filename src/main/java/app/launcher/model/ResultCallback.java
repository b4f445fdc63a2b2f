package app.launcher.model;

public interface ResultCallback {
    void handleResult(Object result);
}
