package app.launcher.model;

/**
 * Names the API that a remote call belongs to.
 */
public interface ServiceApi {
}
