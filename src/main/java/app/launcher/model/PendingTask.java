package app.launcher.model;

/**
 * A remote call's task: the service's answer completes it.
 */
public final class PendingTask {
    public Object result;
}
