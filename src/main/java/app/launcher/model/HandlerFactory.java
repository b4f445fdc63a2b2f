/*
 * Creates an asynchronous Handler, whose messages are not held back by sync barriers.
 */
package app.launcher.model;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerFactory {
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }
}
