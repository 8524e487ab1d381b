/*
 * Sends SOAP POSTs and plain GETs through one Apache HttpClient and returns each response body as
 * a string. The client is built once in the constructor from the given scheme, default port and
 * socket factory, and post and get both reuse it. When a logger is given, each call logs its
 * request and its response under a random ID so the two lines can be matched. With a null logger
 * nothing is logged.
 */
package si.quasara.soap;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class SoapHttpClient {
    /**
     * Shared by all instances and used only to make IDs for log lines.
     */
    public static final Random RANDOM = new Random();

    private HttpClient client;
    private final ServiceConstantsProvider serviceConstantsProvider;
    private final Logger logger;

    public SoapHttpClient(SchemeSocketFactory schemeSocketFactory, ServiceConstantsProvider serviceConstantsProvider, Logger logger) {
        this.serviceConstantsProvider = serviceConstantsProvider;
        this.logger = logger;
        try {
            this.client = createHttpClient(schemeSocketFactory, serviceConstantsProvider);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private HttpClient createHttpClient(SchemeSocketFactory schemeSocketFactory, ServiceConstantsProvider serviceConstantsProvider) throws NoSuchAlgorithmException {
        // The scheme is registered under the lowercase enum name, so HTTPS gives "https", and URIs
        // with that scheme use this socket factory. The port is the default used when a URI gives
        // none.
        Scheme scheme = new Scheme(serviceConstantsProvider.getProtocol().name().toLowerCase(), serviceConstantsProvider.getPort(), schemeSocketFactory);

        DefaultHttpClient client = new DefaultHttpClient();
        client.getConnectionManager().getSchemeRegistry().register(scheme);
        return client;
    }

    public String post(String uri, String content, String soapAction) throws IOException {
        int requestId = getRequestId();
        if(isLoggingPackets()){
            logger.info("Request action (ID = " + requestId + "):" + soapAction);
            logger.info("POST request content (ID = " + requestId + "):" + content);
        }
        HttpPost post = new HttpPost(uri);

        // SOAP 1.1 gets "text/xml; charset=UTF-8", while SOAP 1.2 and dynamic get
        // application/soap+xml. The entity is encoded as UTF-8 to match.
        post.setHeader("Content-Type", getContentType()+"; charset=UTF-8");
        // The action goes into both headers, each value wrapped in double quotes.
        post.setHeader("Action", "\""+soapAction+"\"");
        post.setHeader("SOAPAction", "\""+soapAction+"\"");
        post.setEntity(new StringEntity(content, Charset.forName("UTF-8")));

        // BasicResponseHandler returns the body for a status below 300 and throws
        // HttpResponseException otherwise, so a fault sent with an error status surfaces as an
        // exception, not a string.
        String response = client.execute(post, new BasicResponseHandler());

        if(isLoggingPackets()){
            logger.info("Response (on request ID = " + requestId + "):" + response);
        }
        return response;
    }

    private String getContentType() {
        return serviceConstantsProvider.getSoapProtocol() == SoapProtocol.SOAP_1_1 ? "text/xml" : "application/soap+xml" ;
    }

    public String get(String uri) throws IOException {
        int requestId = getRequestId();

        if(isLoggingPackets()){
            logger.info("Get url (ID = " + requestId + "):" + uri);
        }

        HttpGet get = new HttpGet(uri);
        String response = client.execute(get, new BasicResponseHandler());

        if(isLoggingPackets()){
            logger.info("Response from " + uri + "(on request ID = " + requestId + "):" + response);
        }

        return response;
    }

    private int getRequestId(){
        // IDs range from 0 to 99999 and may repeat across calls.
        return RANDOM.nextInt(100000);
    }

    private boolean isLoggingPackets(){
        return logger != null;
    }

}
