/*
 * Base for API classes. Each instance builds its own SoapHttpClient from the socket factory and
 * service settings, kept in a protected field for subclasses.
 */
package si.quasara.soap;

import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.log4j.Logger;

public abstract class AbstractApi implements Api{
    protected SoapHttpClient soapHttpClient;

    public AbstractApi(SchemeSocketFactory schemeSocketFactory, ServiceConstantsProvider serviceConstantsProvider) {
        // Passes a null logger, which turns packet logging off.
        this(schemeSocketFactory, serviceConstantsProvider, null);
    }

    public AbstractApi(SchemeSocketFactory schemeSocketFactory, ServiceConstantsProvider serviceConstantsProvider, Logger logger) {
        this.soapHttpClient = new SoapHttpClient(schemeSocketFactory, serviceConstantsProvider, logger);
    }
}
