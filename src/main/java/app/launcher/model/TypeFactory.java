package app.launcher.model;

/**
 * Builds values of the message type that a FactoryProvider gave it for.
 */
public interface TypeFactory {
}
