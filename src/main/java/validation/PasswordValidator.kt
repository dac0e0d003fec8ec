package validation

/** The register form's password rules: at least [MIN_LENGTH] characters, typed the same twice. */
object PasswordValidator {
    const val MIN_LENGTH = 8

    class Result(val isValid: Boolean)

    fun validate(password: String): Result = Result(password.length >= MIN_LENGTH)

    fun matches(password: String, confirmPassword: String): Boolean = password == confirmPassword
}
