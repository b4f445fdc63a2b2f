/*
 * Checks an email and code with a server as a hand-written suspend state machine. The first pass
 * validates the address and sends the request, and the resumed pass accepts only a 200 answer.
 */
package bitpit.launcher.niagarald;

import android.util.Patterns;

import app.launcher.model.CoroutineFrame;
import app.launcher.model.SuspendResumeCallback;
import app.launcher.remote.VerificationServer;

public final class EmailVerifier {
    /**
     * A suspend function: returns CoroutineFrame.SUSPENDED while the server is asked, and the
     * server's answer re-enters it through SuspendResumeCallback.resumeWith.
     */
    public Object verify(String email, String code, CoroutineFrame frame) throws EmailVerificationException {
        SuspendResumeCallback callback;
        // A call counts as a resume only when the frame is a SuspendResumeCallback with the sign
        // bit set in suspendState. Clearing that bit leaves the plain state number for the switch.
        if (frame instanceof SuspendResumeCallback && (((SuspendResumeCallback) frame).suspendState & Integer.MIN_VALUE) != 0) {
            callback = (SuspendResumeCallback) frame;
            callback.suspendState &= Integer.MAX_VALUE;
        } else {
            // Otherwise a new callback wraps the caller's frame, and the call begins.
            callback = new SuspendResumeCallback(this, frame);
        }

        switch (callback.suspendState) {
            case 0:
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    throw new EmailVerificationException("Malformed email: " + email);
                }
                // Kept so that the refusal on resume can name the address.
                callback.label = email;
                // Set before the request goes out, so a resume finds state 1 even if the answer
                // comes back at once.
                callback.suspendState = 1;
                VerificationServer.request(email, code, callback);
                return CoroutineFrame.SUSPENDED;
            case 1:
                // The server answers with an HTTP status; only 200 accepts the code.
                if (!Integer.valueOf(200).equals(callback.resultValue)) {
                    // The comparison starts from the boxed 200, so a null or non-Integer result is
                    // refused here instead of throwing NullPointerException.
                    throw new EmailVerificationException("Verification of " + callback.label + " refused: " + callback.resultValue);
                }
                return Boolean.TRUE;
            default:
                throw new IllegalStateException("resumed before verify was called");
        }
    }
}
