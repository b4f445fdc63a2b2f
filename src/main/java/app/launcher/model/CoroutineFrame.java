package app.launcher.model;

import bitpit.launcher.niagarald.EmailVerificationException;

/**
 * The frame of a suspended call. completion is the caller's frame, which gets the call's outcome.
 */
public abstract class CoroutineFrame {
    // What a suspend function returns when its answer comes later, through resumeWith.
    public static final Object SUSPENDED = new Object();

    public final CoroutineFrame completion;

    public CoroutineFrame(CoroutineFrame completion) {
        this.completion = completion;
    }

    public abstract Object resumeWith(Object result) throws EmailVerificationException;

    /**
     * Goes on with the awaited answer, then hands the outcome, a value or the failure, to completion.
     */
    public final void resume(Object answer) {
        Object outcome;
        try {
            outcome = resumeWith(answer);
        } catch (EmailVerificationException e) {
            outcome = e;
        }
        if (outcome != SUSPENDED && completion != null) {
            completion.resume(outcome);
        }
    }
}
