/*
 * A single Robolectric test walks through a set of static helpers. It covers an async handler on
 * the main looper, time conversions, a notification channel id, a StaticLayout builder, sending a
 * PendingIntent, and reading the power and notification services.
 */
package app.launcher.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void handlerTimeLayoutIntentAndServices() throws Exception {
        Looper[] ranOn = new Looper[1];
        // The runnable runs only when the main looper is idled, and it must run on that looper.
        HandlerFactory.createAsyncHandler(Looper.getMainLooper()).post(() -> ranOn[0] = Looper.myLooper());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn[0]);

        Instant instant = Instant.parse("2024-03-05T23:30:00Z");
        assertEquals(ZoneOffset.UTC, TimeHelpers.toUtcOffsetDateTime(instant).getOffset());
        assertEquals("2024-03-05", TimeHelpers.formatIsoDate(LocalDateTime.of(2024, 3, 5, 23, 30)));
        assertTrue(TimeHelpers.isAfterEpoch(instant));
        // The epoch itself does not count as after the epoch, so the comparison is strict.
        assertFalse(TimeHelpers.isAfterEpoch(Instant.EPOCH));
        assertEquals("com.google.android.gms.availability", TimeHelpers.createAvailabilityChannel("Updates").getId());

        // 18 is the length of the text, so the whole string is laid out at a width of 100.
        StaticLayout.Builder builder = ViewLayoutHelpers.obtainLayoutBuilder("one two three four", 18, new TextPaint(), 100);
        ViewLayoutHelpers.setMaxLines(builder, 1);
        // With max lines set to 1, the built layout reports a single line at the requested width.
        StaticLayout layout = builder.build();
        assertEquals(100, layout.getWidth());
        assertEquals(1, layout.getLineCount());

        Application app = RuntimeEnvironment.getApplication();
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent("PING"), PendingIntent.FLAG_IMMUTABLE);
        ViewLayoutHelpers.sendPendingIntent(pending, app, null, null);
        // Robolectric records the broadcast that the send produced, so its action shows the intent
        // went out.
        assertEquals("PING", shadowOf(app).getBroadcastIntents().get(0).getAction());
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setIgnoringBatteryOptimizations("bitpit.launcher", true);
        assertTrue(ViewLayoutHelpers.isIgnoringBatteryOptimizations(power));
        assertTrue(ViewLayoutHelpers.getNotificationManager(app) instanceof NotificationManager);
    }
}
