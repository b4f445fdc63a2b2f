// Stand-in for the email verification server: like every sign-in server here it refuses (403), answering on the main thread.
package app.launcher.remote;

import android.os.Handler;
import android.os.Looper;

import app.launcher.model.CoroutineFrame;

public final class VerificationServer {
    public static void request(String email, String code, CoroutineFrame frame) {
        new Handler(Looper.getMainLooper()).post(() -> frame.resume(403));
    }
}
