/*
 * Holds the names of the fields a decoded value lacked. The secondary constructor wraps a single
 * field name in a list and builds the message from it and the serial name.
 */
package app.serialization

class MissingRequiredFieldException(
    val missingFields: List<String>,
    message: String?,
    cause: MissingRequiredFieldException?,
) : C5.i(message, cause) {

    constructor(
        fieldName: String,
        serialName: String,
    ) : this(
        listOf(fieldName),
        "Field '$fieldName' is required for type with serial name '$serialName', but it was missing",
        null,
    )
}
