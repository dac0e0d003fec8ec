/*
 * Format error for an unrecognised field. Being an InvalidFormatException, it is caught by
 * handlers of that type or of IllegalArgumentException.
 */
package app.serialization;

import formats.StringFormats;

public class UnknownFieldException extends InvalidFormatException {
    public UnknownFieldException(int index) {
        // the index and prefix text are combined by StringFormats.format.
        super(StringFormats.format(index, "An unknown field for index "));
    }

    public UnknownFieldException(String message) {
        super(message);
    }
}
