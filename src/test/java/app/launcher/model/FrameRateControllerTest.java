/*
 * Drives FrameRateController with a Surface whose setFrameRate only records each call as
 * rate/compatibility. forceApply is set so each measurement reaches the surface. A measurement is
 * injected by setting the primary timer's frame count and time span and then asking the controller
 * to update.
 */
package app.launcher.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameRateControllerTest {
    private final List<String> calls = new ArrayList<>();
    private FrameRateController controller;

    @Before
    public void setUp() {
        controller = new FrameRateController(RuntimeEnvironment.getApplication());
        // The SurfaceTexture is there only so that a Surface can be built for the recording
        // override.
        controller.surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public void setFrameRate(float rate, int compatibility) {
                calls.add(String.format("%.1f/%d", rate, compatibility));
            }
        };
        controller.forceApply = true;
    }

    /**
     * Frames over a span give the measured rate: for example, 60 frames in 1,000,000,000 ns is 60
     * fps.
     */
    private void measure(long frames, long spanNanos) {
        controller.state.primaryTimer.frameCount = frames;
        controller.state.primaryTimer.spanNanos = spanNanos;
        controller.updateFrameRateIfChanged();
    }

    @Test
    public void requestsScaledMeasuredRateAndFollowsDisplay() {
        controller.frameRateScale = 0.5f;
        measure(60, 1_000_000_000L);
        // Clearing twice records a single 0.0/0, so a clear made while nothing is set sends
        // nothing.
        controller.clearFrameRate();
        controller.clearFrameRate();
        // The 30.0 is the measured 60 fps times the 0.5 scale.
        assertEquals(List.of("30.0/1", "0.0/0"), calls);

        // The refresh period is read through main-looper work; 16,666,666 ns is one second over
        // 60, truncated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16_666_666L, controller.refreshPeriodNanos);
        // Once the display reports 120 Hz and a display change is announced, the period becomes
        // one second over 120.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRefreshRate(120);
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w400dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8_333_333L, controller.refreshPeriodNanos);
    }

    @Test
    public void toleranceForceCompatOffAndUnknownRate() {
        measure(60, 1_000_000_000L);
        measure(119, 2_000_000_000L); // 59.5 fps: within 1 fps before 5 s of samples
        measure(595, 10_000_000_000L); // and applied after
        // applyFrameRate(false) sends nothing, while applyFrameRate(true) sends the unchanged 59.5
        // again.
        controller.applyFrameRate(false);
        controller.applyFrameRate(true);
        // With compatibility set to Integer.MIN_VALUE, even a forced apply records nothing.
        controller.frameRateCompat = Integer.MIN_VALUE;
        controller.applyFrameRate(true);
        controller.clearFrameRate();
        controller.frameRateCompat = 0;
        measure(0, 0); // unknown while revision < 30
        controller.state.revision = 30;
        measure(0, 0);
        // Expected calls: the first measurement, the 59.5 applied after 10 s, the forced re-apply
        // and one clear; neither zero measurement adds a call.
        assertEquals(List.of("60.0/1", "59.5/1", "59.5/1", "0.0/0"), calls);
    }
}
