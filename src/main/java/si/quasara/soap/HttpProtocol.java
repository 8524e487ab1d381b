/*
 * Picks the URI scheme, which SoapHttpClient registers under its lowercase name.
 */
package si.quasara.soap;

public enum HttpProtocol{
    HTTP,
    HTTPS;
}
