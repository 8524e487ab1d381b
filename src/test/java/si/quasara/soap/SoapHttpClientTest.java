/*
 * Runs SoapHttpClient against an in-process HTTP or HTTPS server on 127.0.0.1. start registers a
 * handler that stores the exchange and its body in fields, then replies with the request line, or
 * over HTTPS with the client certificate's subject. It then obtains the client from an anonymous
 * AbstractApi built with test constants. Each test makes a call and then checks the stored headers
 * and body and the reply; status lets a test make the handler answer with an error code, and
 * stopServer stops the server after every test.
 */
package si.quasara.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import si.quasara.ssl.SslKey;

public class SoapHttpClientTest {
    private HttpServer server;
    private HttpExchange request;
    private String requestBody;
    /**
     * The handler reads this on each request, so a test can change it between calls; it starts at
     * 200.
     */
    private int status = 200;

    @After
    public void stopServer() {
        // server is set only in start, so every test must call start, directly or through
        // startHttp, before this runs.
        server.stop(0);
    }

    private SoapHttpClient start(HttpServer server, HttpProtocol protocol, SoapProtocol soapProtocol,
            SchemeSocketFactory socketFactory, Logger logger) throws IOException {
        this.server = server;
        server.createContext("/", exchange -> {
            request = exchange;
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body has no token, hence the empty-string fallback.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            requestBody = body.hasNext() ? body.next() : "";
            // Over HTTPS the reply names the peer principal, which shows which client key was
            // presented; over plain HTTP it repeats method and URI, e.g. "answer to GET
            // /wsdl?x=1".
            String answer = exchange instanceof HttpsExchange
                    ? ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName()
                    : "answer to " + exchange.getRequestMethod() + " " + exchange.getRequestURI();
            byte[] bytes = answer.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, so replies with
            // non-ASCII text are sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The port is read from the bound server because it was created with port 0, letting the
        // OS choose a free one.
        ServiceConstantsProvider constants = new TestConstants(protocol, soapProtocol, server.getAddress().getPort());
        // The empty anonymous subclass only makes the abstract AbstractApi instantiable so the
        // test can reach its soapHttpClient.
        return new AbstractApi(socketFactory, constants, logger) {
        }.soapHttpClient;
    }

    private SoapHttpClient startHttp(SoapProtocol soapProtocol, Logger logger) throws IOException {
        // Port 0 asks the OS for a free port; a backlog of 0 makes the server use the system
        // default.
        return start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), HttpProtocol.HTTP, soapProtocol,
                PlainSocketFactory.getSocketFactory(), logger);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postsSoap11WithItsHeadersAndLogsIt() throws Exception {
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger("soap-test");
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));
        SoapHttpClient client = startHttp(SoapProtocol.SOAP_1_1, logger);

        // The non-ASCII letters check that the body is sent and logged as UTF-8.
        String response = client.post(url("/service"), "<echo>čšž</echo>", "urn:echo/Echo");

        assertEquals("answer to POST /service", response);
        assertEquals("text/xml; charset=UTF-8", request.getRequestHeaders().getFirst("Content-Type"));
        // Both the SOAPAction and the Action header carry the action URI wrapped in double quotes.
        assertEquals("\"urn:echo/Echo\"", request.getRequestHeaders().getFirst("SOAPAction"));
        assertEquals("\"urn:echo/Echo\"", request.getRequestHeaders().getFirst("Action"));
        assertEquals("<echo>čšž</echo>", requestBody);
        assertTrue(log.toString(), log.toString().contains("<echo>čšž</echo>"));
        assertTrue(log.toString(), log.toString().contains("answer to POST /service"));
    }

    @Test
    public void postsSoap12AsSoapXml() throws Exception {
        // A null logger is accepted here; only the SOAP 1.2 content type is checked.
        startHttp(SoapProtocol.SOAP_1_2, null).post(url("/"), "<echo/>", "urn:echo/Echo");

        assertEquals("application/soap+xml; charset=UTF-8", request.getRequestHeaders().getFirst("Content-Type"));
    }

    @Test
    public void getsTheBodyOfAUrlAndFailsOnAnErrorStatus() throws Exception {
        SoapHttpClient client = startHttp(SoapProtocol.SOAP_1_1, null);

        assertEquals("answer to GET /wsdl?x=1", client.get(url("/wsdl?x=1")));

        // Set after the GET, so only the following POST gets a 500, which the client must turn
        // into an IOException.
        status = 500;
        try {
            client.post(url("/"), "<echo/>", "urn:echo/Echo");
            fail("expected IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void postsOverHttpsWithTheClientKey() throws Exception {
        // The same /key.p12 is the client key, the server key and the trust anchor of both sides,
        // so the one certificate trusts itself.
        SslKey key = new SslKey(getClass().getResourceAsStream("/key.p12"), "secret");
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        keyStore.load(getClass().getResourceAsStream("/key.p12"), "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        KeyManagerFactory serverKey = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        serverKey.init(keyStore, "secret".toCharArray());

        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(serverKey.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = serverContext.getDefaultSSLParameters();
                // With client authentication required, the handshake fails unless the client
                // presents its certificate, and the handler gets a peer principal to return.
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(key.getKeyManagers(), trust.getTrustManagers(), null);
        SoapHttpClient client = start(httpsServer, HttpProtocol.HTTPS, SoapProtocol.SOAP_1_1,
                new SSLSocketFactory(clientContext), null);

        String subject = client.post("https://127.0.0.1:" + httpsServer.getAddress().getPort() + "/", "<echo/>", "urn:echo/Echo");

        // The server returns the client certificate's subject, which must equal the description
        // SslKey reports.
        assertEquals(key.getKeyDescription(), subject);
    }
}
