/*
 * Checked exception carrying a message and a cause, used by SslKey for keystore failures.
 */
package si.quasara.ssl;

public class SigningException extends Exception {

    public SigningException(String s, Exception e) {
        super(s, e);
    }
}
