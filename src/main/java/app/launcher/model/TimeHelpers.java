/*
 * Static helpers for java.time conversion and formatting, plus one that builds a high-importance
 * notification channel.
 */
package app.launcher.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class TimeHelpers {
    /**
     * Keeps the same instant and expresses it at offset zero.
     */
    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void unusedEpochInstant() {
        Instant.ofEpochSecond(3093527980800L, 0L);
    }

    public static String formatIsoDate(LocalDateTime localDateTime) {
        // Gives only the date part in ISO form, dropping the time of day.
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static boolean isAfterEpoch(Instant instant) {
        // The comparison is strict, so Instant.EPOCH itself returns false.
        return instant.isAfter(Instant.EPOCH);
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // The channel id is fixed, whatever name is given.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static Instant farPastInstant() {
        return Instant.ofEpochSecond(-3217862419201L, 999999999L);
    }
}
