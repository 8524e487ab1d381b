/*
 * Holds an HTTP protocol, SOAP protocol and port given at construction and returns them unchanged,
 * so tests can hand any combination to AbstractApi, SoapMarshaller and SoapUnmarshaller.
 */
package si.quasara.soap;

/**
 * The caller's settings: which protocols to speak and on which port.
 */
class TestConstants implements ServiceConstantsProvider {
    private final HttpProtocol protocol;
    private final SoapProtocol soapProtocol;
    private final int port;

    TestConstants(HttpProtocol protocol, SoapProtocol soapProtocol, int port) {
        this.protocol = protocol;
        this.soapProtocol = soapProtocol;
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public HttpProtocol getProtocol() {
        return protocol;
    }

    @Override
    public SoapProtocol getSoapProtocol() {
        return soapProtocol;
    }
}
