package app.launcher.model;

/**
 * The one display sampler that every frame-rate controller with a display listener shares.
 */
public final class DisplaySampler {
    public static final DisplaySampler shared = new DisplaySampler();

    private DisplaySampler() {
    }
}
