package app.launcher.model;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class BillingIntentParser {
    // BillingResponseCode.ERROR; 0 (OK) is only ever read from the intent.
    private static final int ERROR = 6;

    public static final class Result {
        public final int responseCode;

        Result(int responseCode) {
            this.responseCode = responseCode;
        }
    }

    public static Result parseResult(Intent intent, String tag) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            Log.w(tag, "No billing response in the result");
            return new Result(ERROR);
        }
        return new Result(extras.getInt("RESPONSE_CODE", ERROR));
    }
}
