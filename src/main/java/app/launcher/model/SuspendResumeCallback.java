/*
 * Holds the suspended state of a call to EmailVerifier.verify and re-enters that call when it
 * resumes.
 */
package app.launcher.model;

import bitpit.launcher.niagarald.EmailVerificationException;
import bitpit.launcher.niagarald.EmailVerifier;

public final class SuspendResumeCallback extends CoroutineFrame {
    public Object receiver;
    public String label;
    public int suspendState;
    public Object context;
    public Object resultValue;
    public Object pendingValue;
    public final EmailVerifier owner;

    public SuspendResumeCallback(EmailVerifier owner, CoroutineFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resumeWith(Object result) throws EmailVerificationException {
        // Stores the result, then sets the sign bit of suspendState while keeping its lower bits.
        // It then calls verify with null arguments and this frame, so verify works from the state
        // saved here.
        this.resultValue = result;
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.verify(null, null, this);
    }
}
