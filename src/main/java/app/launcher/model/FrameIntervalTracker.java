package app.launcher.model;

/**
 * Counts the frames whose intervals matched, and the time they span.
 */
public final class FrameIntervalTracker {
    // Fewer matching frames than this give no trustworthy rate.
    private static final int MIN_RELIABLE_FRAMES = 15;

    public long frameCount;
    public long spanNanos;

    public boolean isReliable() {
        return frameCount >= MIN_RELIABLE_FRAMES;
    }
}
