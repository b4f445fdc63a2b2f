/*
 * Turns measured frame timing into a Surface frame-rate hint on Android R and later. The
 * constructor starts the timing trackers and, when a DisplayManager exists, a refresh-rate
 * listener. updateRefreshRate records the display's refresh period. updateFrameRateIfChanged picks
 * a new target from the primary tracker or lastKnownFrameRate and calls applyFrameRate, which
 * scales it and sends it to surface. applyFrameRate and clearFrameRate both keep appliedFrameRate
 * in step with the last rate sent, so repeat calls with the same rate are skipped.
 */
package app.launcher.model;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.util.Objects;

public final class FrameRateController {
    /**
     * Frame timing shared with the trackers; its primaryTimer feeds the rate estimate and its
     * revision gates unknown-rate updates.
     */
    public final FrameTimingState state;

    public long lastSwitchNanos;
    public long deadlineNanos;
    public long staleThresholdNanos;
    public long timestampNanos;
    public long lastRefreshNanos;

    public long refreshPeriodNanos;
    public long frameIntervalNanos;

    /**
     * -1 stands for "unknown" here and in targetFrameRate.
     */
    public float lastKnownFrameRate;
    public float targetFrameRate;
    public float frameRateScale;
    public float appliedFrameRate;

    /**
     * Integer.MIN_VALUE turns off every setFrameRate call in this class.
     */
    public int frameRateCompat;
    public boolean forceApply;
    public final RefreshRateListener displayListener;
    public final DisplaySampler displaySampler;
    public Surface surface;

    public FrameRateController(Context context) {
        FrameTimingState timingState = new FrameTimingState();
        timingState.primaryTimer = new FrameIntervalTracker();
        timingState.secondaryTimer = new FrameIntervalTracker();
        timingState.lastFrameTimeNanos = -9223372036854775807L;
        this.state = timingState;

        this.lastKnownFrameRate = -1.0f;

        RefreshRateListener listener = null;
        if (context != null) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                listener = new RefreshRateListener(this, displayManager);
            }
        }

        this.displayListener = listener;
        // displaySampler is only set when a listener exists, so both are null together.
        this.displaySampler = (listener != null) ? DisplaySampler.shared : null;
        
        this.refreshPeriodNanos = -9223372036854775807L;
        this.staleThresholdNanos = -9223372036854775807L;

        this.frameRateScale = 1.0f;
        this.frameRateCompat = 0;
    }

    public static void updateRefreshRate(FrameRateController controller, Display display) {
        Objects.requireNonNull(controller);
        if (display != null) {
            float refreshRate = display.getRefreshRate();
            // A 60 Hz display gives a period of 16,666,666 ns and a threshold of 80% of it,
            // 13,333,332 ns.
            long refreshPeriod = (long) (1.0E9 / refreshRate);
            controller.refreshPeriodNanos = refreshPeriod;
            controller.staleThresholdNanos = (refreshPeriod * 80) / 100;
        } else {
            AppLog.log("Unable to query display refresh rate");
            // The same value the constructor uses, so a failed query puts both fields back to
            // their unset state.
            controller.refreshPeriodNanos = -9223372036854775807L;
            controller.staleThresholdNanos = -9223372036854775807L;
        }
    }

    public final void clearFrameRate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || this.surface == null || this.frameRateCompat == Integer.MIN_VALUE) return;
        // Skips the native call when rate 0 was already the last value sent.
        if (this.appliedFrameRate == 0.0f) return;

        this.appliedFrameRate = 0.0f;
        try {
            this.surface.setFrameRate(0.0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
        } catch (IllegalStateException e) {
            AppLog.logFailure("Failed to call Surface.setFrameRate", e);
        }
    }

    public final void updateFrameRateIfChanged() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || this.surface == null) return;

        float newFrameRate = -1.0f;
        // With a reliable tracker the rate is derived from the average interval: 60 frames over
        // 1,000,000,000 ns give 16,666,666 ns, or about 60.0 fps.
        if (state.primaryTimer.isReliable()) {
            long frameCount = state.primaryTimer.frameCount;
            long avgInterval = (frameCount != 0) ? (state.primaryTimer.spanNanos / frameCount) : 0L;
            newFrameRate = (float) (1.0E9d / avgInterval);
        } else {
            newFrameRate = this.lastKnownFrameRate;
        }

        if (newFrameRate == this.targetFrameRate) return;

        boolean noDelta;
        if (newFrameRate != -1.0f && this.targetFrameRate != -1.0f) {
            // Changes under 1 fps are ignored, tightened to 0.02 fps once the tracker has a
            // reliable span of at least 5 s.
            float delta = 1.0f;
            if (state.primaryTimer.isReliable()) {
                if (state.primaryTimer.spanNanos >= 5000000000L) {
                    delta = 0.02f;
                }
            }
            noDelta = !(Math.abs(newFrameRate - this.targetFrameRate) >= delta);
        } else {
            // When one side is unknown, only a switch to unknown is held back, and only while
            // state.revision is below 30.
            noDelta = newFrameRate == -1.0f && state.revision < 30;
        }

        if (noDelta) return;

        this.targetFrameRate = newFrameRate;
        applyFrameRate(false);
    }

    public final void applyFrameRate(boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || this.surface == null || this.frameRateCompat == Integer.MIN_VALUE) return;

        float targetRate = 0.0f;
        // Unless forceApply is set, or while the target is unknown, rate 0 is sent. A target of 60
        // with scale 0.5 sends 30.
        if (this.forceApply) {
            float rate = this.targetFrameRate;
            if (rate != -1.0f) {
                targetRate = rate * this.frameRateScale;
            }
        }

        // force resends the current rate even when it equals the one already applied.
        if (!force && this.appliedFrameRate == targetRate) return;

        this.appliedFrameRate = targetRate;
        try {
            // The default compatibility goes with rate 0, and fixed source with any real rate.
            int compatibility = (targetRate == 0.0f)
                    ? Surface.FRAME_RATE_COMPATIBILITY_DEFAULT : Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE;
            this.surface.setFrameRate(targetRate, compatibility);
        } catch (IllegalStateException e) {
            AppLog.logFailure("Failed to call Surface.setFrameRate", e);
        }
    }

}
