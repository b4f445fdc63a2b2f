package app.launcher.model;

import android.content.Intent;

/**
 * An activity result: its result code and data intent.
 */
public final class IntentResult {
    public final int resultCode;
    public final Intent data;

    public IntentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
