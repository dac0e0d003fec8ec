/*
 * Unchecked format error; the second constructor keeps the underlying cause.
 */
package app.serialization;

public class InvalidFormatException extends IllegalArgumentException {
    public InvalidFormatException(String message) {
        super(message);
    }

    public InvalidFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
