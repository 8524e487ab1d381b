/*
 * Generic one-way conversion from a FROM value to a TO value.
 */
package si.quasara.soap.converters;

public interface Converter<FROM,TO> {
    public TO convert(FROM from);
}
