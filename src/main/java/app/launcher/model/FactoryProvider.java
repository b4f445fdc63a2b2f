package app.launcher.model;

public interface FactoryProvider {
    boolean supports(Class cls);

    TypeFactory getFactory(Class cls);
}
