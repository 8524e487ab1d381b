/*
 * Request objects supply their SOAP action and whether a WS-Addressing Action header is added.
 */
package si.quasara.soap;

public interface SoapAction {
    String getSoapAction();

    boolean includeWsa();
}
