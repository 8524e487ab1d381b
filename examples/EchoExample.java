/*
 * Sends one SOAP call per command-line text to an HTTPS service and prints each reply. main loads
 * a PKCS#12 client key through SslKey, builds a TLS context from its key managers, and gives
 * EchoApi an SSL socket factory, the URL and constants carrying the URL's port. For each text,
 * echo sets it on an Echo action, turns it into an envelope string with SoapMarshaller, and posts
 * it through the inherited soapHttpClient with the action's SOAPAction value. It then returns the
 * text field of the EchoResponse that SoapUnmarshaller reads from the reply.
 */
import java.io.FileInputStream;
import java.net.URI;

import javax.net.ssl.SSLContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

import si.quasara.soap.AbstractApi;
import si.quasara.soap.HttpProtocol;
import si.quasara.soap.ServiceConstantsProvider;
import si.quasara.soap.SoapAction;
import si.quasara.soap.SoapMarshaller;
import si.quasara.soap.SoapProtocol;
import si.quasara.soap.SoapUnmarshaller;
import si.quasara.ssl.SslKey;

/**
 * One SOAP call over HTTPS with a PKCS#12 client key, for each text given.
 *
 * java -Djavax.net.ssl.trustStore=... -cp "target/classes:target/dependency/*" examples/EchoExample.java URL P12_FILE PASSWORD TEXT...
 */
public class EchoExample {

    @XmlRootElement(namespace = "urn:echo")
    public static class Echo implements SoapAction {
        @XmlElement(namespace = "urn:echo")
        public String text;

        @Override
        public String getSoapAction() {
            return "urn:echo/Echo";
        }

        @Override
        public boolean includeWsa() {
            // Returning true asks the marshaller to add the WS-Addressing Action header, as
            // SoapMarshallerTest checks with its own Echo.
            return true;
        }
    }

    @XmlRootElement(namespace = "urn:echo")
    public static class EchoResponse {
        @XmlElement(namespace = "urn:echo")
        public String text;
    }

    static class EchoServiceConstants implements ServiceConstantsProvider {
        /**
         * The port parsed from the service URL, handed back unchanged by getPort.
         */
        private final int port;

        EchoServiceConstants(int port) {
            this.port = port;
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public HttpProtocol getProtocol() {
            return HttpProtocol.HTTPS;
        }

        @Override
        public SoapProtocol getSoapProtocol() {
            return SoapProtocol.SOAP_1_1;
        }
    }

    static class EchoApi extends AbstractApi {
        private final String url;
        private final ServiceConstantsProvider constants;

        EchoApi(SchemeSocketFactory socketFactory, String url, ServiceConstantsProvider constants) {
            super(socketFactory, constants);
            this.url = url;
            // Kept here as well because echo passes these same constants to the marshaller and
            // unmarshaller, so both use the configured SOAP version.
            this.constants = constants;
        }

        String echo(String text) throws Exception {
            Echo echo = new Echo();
            echo.text = text;
            String request = new SoapMarshaller<Echo>(Echo.class, constants).marshallToString(echo);
            String response = soapHttpClient.post(url, request, echo.getSoapAction());
            return new SoapUnmarshaller<EchoResponse>(EchoResponse.class, constants).unmarshall(response).text;
        }
    }

    public static void main(String[] args) throws Exception {
        // args[1] is the .p12 path and args[2] its password; the stream opened here goes straight
        // to SslKey.
        SslKey key = new SslKey(new FileInputStream(args[1]), args[2]);
        System.out.println("Client key: " + key.getKeyDescription());

        // No trust managers given: the JVM's javax.net.ssl.trustStore setting decides whom to trust.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(key.getKeyManagers(), null, null);
        EchoApi api = new EchoApi(new SSLSocketFactory(context), args[0], new EchoServiceConstants(URI.create(args[0]).getPort()));

        // Texts start at index 3; with none given, only the key description is printed.
        for (int i = 3; i < args.length; i++) {
            System.out.println(args[i] + " -> " + api.echo(args[i]));
        }
    }
}
