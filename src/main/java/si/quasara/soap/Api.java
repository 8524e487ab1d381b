/*
 * Marker interface with no members, implemented by AbstractApi.
 */
package si.quasara.soap;

public interface Api {

}
