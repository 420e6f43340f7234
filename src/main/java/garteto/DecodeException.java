package garteto;

/**
 * Thrown by a ByteParser when the bytes do not make a whole value.
 */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
