/*
 * Checks both paths of EmailVerifier with a caller frame that records what it is resumed with. A
 * malformed address throws at once and sends nothing. A well-formed one suspends, and after the
 * main looper runs, the caller is resumed with the refusal.
 */
package app.launcher.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bitpit.launcher.niagarald.EmailVerificationException;
import bitpit.launcher.niagarald.EmailVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailVerifierTest {
    @Test
    public void malformedRefusedAtOnceWellFormedRefusedOnResume() throws Exception {
        Object[] outcome = new Object[1];
        // The caller frame stores and returns its result, so the test can read the value after the
        // looper has run.
        CoroutineFrame caller = new CoroutineFrame(null) {
            @Override
            public Object resumeWith(Object result) {
                return outcome[0] = result;
            }
        };
        EmailVerifier verifier = new EmailVerifier();
        assertThrows(EmailVerificationException.class, () -> verifier.verify("ann@", "1234", caller));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no request went out

        assertSame(CoroutineFrame.SUSPENDED, verifier.verify("ann@example.com", "1234", caller));
        assertNull(outcome[0]);
        // Idling the main looper delivers the server's answer, and the refusal reaches the caller
        // as an exception value, not as a throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcome[0] instanceof EmailVerificationException);
    }
}
