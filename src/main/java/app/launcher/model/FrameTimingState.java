package app.launcher.model;

public final class FrameTimingState {
    public FrameIntervalTracker primaryTimer;
    public FrameIntervalTracker secondaryTimer;
    public long lastFrameTimeNanos;
    public int revision;
}
