/*
 * Supplies the port, scheme and SOAP version that the client and marshallers read.
 */
package si.quasara.soap;

public interface ServiceConstantsProvider {
    public int getPort();

    public HttpProtocol getProtocol();

    public SoapProtocol getSoapProtocol();
}
