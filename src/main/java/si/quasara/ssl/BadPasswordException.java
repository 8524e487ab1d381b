/*
 * Unchecked exception with no message that SslKey throws when the keystore password looks wrong.
 */
package si.quasara.ssl;

public class BadPasswordException extends RuntimeException {
}
