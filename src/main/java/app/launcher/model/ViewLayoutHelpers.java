/*
 * Thin static wrappers over framework calls. Most of them set one option on a
 * StaticLayout.Builder, so a caller chains obtainLayoutBuilder with the setters before building.
 * The rest clear a RecyclerView scroll listener, send a PendingIntent with extra options, check
 * this package's battery-optimization exemption and look up the NotificationManager.
 */
package app.launcher.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewLayoutHelpers {
    public static void clearScrollListener(RecyclerView view) {
        // Passing null removes any listener set earlier.
        view.setOnScrollChangeListener(null);
    }

    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence text, int end, TextPaint paint, int width) {
        // Lays out text from index 0 up to end.
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }

    public static void setMaxLines(StaticLayout.Builder builder, int maxLines) {
        builder.setMaxLines(maxLines);
    }

    public static void setAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }

    public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
        builder.setIncludePad(includePad);
    }

    public static void setLineSpacing(StaticLayout.Builder builder, float lineSpacing) {
        // The added spacing is fixed at 0, so the argument is only a multiplier: 1.5 spaces lines
        // at 150% of their normal height.
        builder.setLineSpacing(0.0F, lineSpacing);
    }

    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt where) {
        builder.setEllipsize(where);
    }

    public static void sendPendingIntent(PendingIntent pendingIntent, Context context, Intent intent, Bundle options) throws PendingIntent.CanceledException {
        // Sends with code 0 and no finish callback, handler or required permission. Only the
        // fill-in intent and options are passed on.
        pendingIntent.send(context, 0, intent, null, null, null, options);
    }

    public static boolean isIgnoringBatteryOptimizations(PowerManager powerManager) {
        // Always checks the fixed package name, not the caller's context.
        return powerManager.isIgnoringBatteryOptimizations("bitpit.launcher");
    }

    public static Object getNotificationManager(Context context) {
        // The result is typed as Object, so callers must cast it to NotificationManager.
        return context.getSystemService(NotificationManager.class);
    }

    public static void setHyphenationFrequency(StaticLayout.Builder builder, int hyphenationFrequency) {
        builder.setHyphenationFrequency(hyphenationFrequency);
    }
}
