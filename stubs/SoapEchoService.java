/*
 * Stand-in for a remote SOAP service, for trying the README example: it is not part of the library.
 * Serves HTTPS on 127.0.0.1 and needs a client certificate. Each POST is answered with an envelope of
 * the request's SOAP version whose body holds <payloadResponse> in the payload's namespace, carrying
 * the payload's child elements.
 *
 * java stubs/SoapEchoService.java PORT P12_FILE PASSWORD
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class SoapEchoService {
    private static final String SOAP_1_2 = "http://www.w3.org/2003/05/soap-envelope";

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", args[1]);
        System.setProperty("javax.net.ssl.keyStorePassword", args[2]);
        System.setProperty("javax.net.ssl.trustStore", args[1]);
        System.setProperty("javax.net.ssl.trustStorePassword", args[2]);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", exchange -> {
            try {
                System.out.println("SOAPAction " + exchange.getRequestHeaders().getFirst("SOAPAction") + " from "
                        + ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName());
                Element request = parse(exchange.getRequestBody().readAllBytes());
                byte[] response = answer(request);
                String type = SOAP_1_2.equals(request.getNamespaceURI()) ? "application/soap+xml" : "text/xml";
                exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
                exchange.sendResponseHeaders(200, response.length);
                exchange.getResponseBody().write(response);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("SOAP echo service on https://localhost:" + args[0] + "/");
    }

    private static Element parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
    }

    private static Element firstElement(Node parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("no element " + localName + " in " + parent.getNodeName());
    }

    /** The request's envelope and payload are mirrored: payload becomes payloadResponse with the same children. */
    private static byte[] answer(Element requestEnvelope) throws Exception {
        String soap = requestEnvelope.getNamespaceURI();
        Element payload = firstElement(firstElement(requestEnvelope, "Body"), null);

        Document document = requestEnvelope.getOwnerDocument().getImplementation().createDocument(soap, "soap:Envelope", null);
        Element body = document.createElementNS(soap, "soap:Body");
        document.getDocumentElement().appendChild(body);
        String name = payload.getPrefix() == null ? payload.getLocalName() : payload.getPrefix() + ":" + payload.getLocalName();
        Element response = document.createElementNS(payload.getNamespaceURI(), name + "Response");
        body.appendChild(response);
        for (Node child = payload.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                response.appendChild(document.importNode(child, true));
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }
}
