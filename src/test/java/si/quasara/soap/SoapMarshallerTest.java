/*
 * Checks the envelopes SoapMarshaller writes for the test Echo action under each SoapProtocol, by
 * marshalling to a string and searching it for namespaces and elements.
 */
package si.quasara.soap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoapMarshallerTest {
    private static final String SOAP_1_1 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_1_2 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSA = "http://www.w3.org/2005/08/addressing";

    private static String marshall(SoapProtocol soapProtocol, Echo echo) throws Exception {
        // HTTP and port 80 are fixed here; only the SOAP protocol varies between calls.
        return new SoapMarshaller<Echo>(Echo.class, new TestConstants(HttpProtocol.HTTP, soapProtocol, 80)).marshallToString(echo);
    }

    @Test
    public void wrapsTheActionInASoap11EnvelopeWithTheWsaAction() throws Exception {
        String envelope = marshall(SoapProtocol.SOAP_1_1, new Echo("čšž", true));

        assertTrue(envelope, envelope.contains(SOAP_1_1));
        // The pattern allows any namespace prefix or none, so it holds whatever prefix the
        // marshaller chooses for urn:echo.
        assertTrue(envelope, envelope.matches(".*<(\\w+:)?echo xmlns(:\\w+)?=\"urn:echo\"><(\\w+:)?text>čšž</(\\w+:)?text></(\\w+:)?echo>.*"));
        assertTrue(envelope, envelope.contains(WSA));
        assertTrue(envelope, envelope.contains("<wsa:Action>urn:echo/Echo</wsa:Action>"));
    }

    @Test
    public void leavesOutTheWsaActionWhenNotAskedAndSpeaksSoap12ForDynamicToo() throws Exception {
        assertFalse(marshall(SoapProtocol.SOAP_1_1, new Echo("x", false)).contains("Action"));

        // SOAP_DYNAMIC is expected to marshal exactly as SOAP 1.2, with no trace of the 1.1
        // envelope namespace.
        for (SoapProtocol soapProtocol : new SoapProtocol[] {SoapProtocol.SOAP_1_2, SoapProtocol.SOAP_DYNAMIC}) {
            String envelope = marshall(soapProtocol, new Echo("x", false));
            assertTrue(envelope, envelope.contains(SOAP_1_2));
            assertFalse(envelope, envelope.contains(SOAP_1_1));
        }
    }
}
