/*
 * Each constant carries the protocol name handed to SAAJ's MessageFactory.newInstance by the
 * marshaller and unmarshaller.
 */
package si.quasara.soap;

public enum SoapProtocol {
    SOAP_1_1("SOAP 1.1 Protocol"),
    SOAP_1_2("SOAP 1.2 Protocol"),
    SOAP_DYNAMIC("Dynamic Protocol");

    private String protocol;

    SoapProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

}
