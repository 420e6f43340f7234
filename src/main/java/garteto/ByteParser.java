/*
 * Decodes a byte buffer into a T, or throws DecodeException.
 */
package garteto;

public interface ByteParser<T> {

    T parse(byte[] buffer) throws DecodeException;
}
