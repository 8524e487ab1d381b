/*
 * Feeds hand-written envelopes to SoapUnmarshaller and checks the Echo it binds. echoEnvelope
 * builds the same body under either SOAP namespace, so one fixture serves both versions.
 */
package si.quasara.soap;

import static org.junit.Assert.assertEquals;

import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;

import org.junit.Test;

public class SoapUnmarshallerTest {
    private static final String SOAP_1_1 = "http://schemas.xmlsoap.org/soap/envelope/";

    @Test
    public void unmarshallsTheResponseBody() throws Exception {
        Echo echo = unmarshaller(SoapProtocol.SOAP_1_1).unmarshall(echoEnvelope(SOAP_1_1));

        assertEquals("čšž", echo.text);
    }

    @Test
    public void dynamicProtocolTakesTheVersionFromTheEnvelope() throws Exception {
        // With SOAP_DYNAMIC, both the 1.1 and the 1.2 envelope namespace must be accepted, and the
        // same text read from each.
        for (String namespace : new String[] {SOAP_1_1, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE}) {
            Echo echo = unmarshaller(SoapProtocol.SOAP_DYNAMIC).unmarshall(echoEnvelope(namespace));
            assertEquals("čšž", echo.text);
        }
    }

    @Test(expected = SOAPException.class)
    public void refusesABodyWithTwoElements() throws Exception {
        // Two payload elements in the Body must make unmarshall throw SOAPException rather than
        // bind one of them.
        unmarshaller(SoapProtocol.SOAP_1_1).unmarshall("<S:Envelope xmlns:S=\"" + SOAP_1_1 + "\"><S:Body>"
                + "<e:echo xmlns:e=\"urn:echo\"/><e:echo xmlns:e=\"urn:echo\"/></S:Body></S:Envelope>");
    }

    private static SoapUnmarshaller<Echo> unmarshaller(SoapProtocol soapProtocol) {
        return new SoapUnmarshaller<Echo>(Echo.class, new TestConstants(HttpProtocol.HTTP, soapProtocol, 80));
    }

    private static String echoEnvelope(String namespace) {
        return "<S:Envelope xmlns:S=\"" + namespace + "\"><S:Body>"
                + "<e:echo xmlns:e=\"urn:echo\"><e:text>čšž</e:text></e:echo></S:Body></S:Envelope>";
    }
}
