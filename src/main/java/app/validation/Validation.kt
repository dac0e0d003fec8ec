package app.validation

/** Result of a password check: [isValid] once it meets the minimum rules; [score] counts the character classes used. */
data class ValidationState(val isValid: Boolean, val score: Int)

object InputValidator {
    /** The password and its confirmation must be equal and not blank. */
    fun validatePair(password: String, confirm: String): Boolean = password.isNotBlank() && password == confirm
}
