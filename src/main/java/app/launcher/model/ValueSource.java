package app.launcher.model;

public interface ValueSource {
    Object getHeldValue();
}
