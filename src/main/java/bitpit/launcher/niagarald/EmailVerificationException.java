/*
 * Checked exception that EmailVerifier throws for a malformed address or a refused code.
 */
package bitpit.launcher.niagarald;

public class EmailVerificationException extends Exception {
    public EmailVerificationException(String message) {
        super(message);
    }
}
