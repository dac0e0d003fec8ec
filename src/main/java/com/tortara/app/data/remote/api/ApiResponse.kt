package com.tortara.app.data.remote.api

/**
 * Minimal response wrapper exposing [isSuccessful], [code], [body],
 * and [errorBody] as a string.
 *
 * [T] is the decoded response type for the success case; on failure, [body]
 * is always null and the raw error payload is surfaced as a String via
 * [errorBody].
 */
class ApiResponse<T>(
    private val status: Int,
    private val successBody: T?,
    private val errorText: String?
) {
    /**
     * This is the same 2xx range toApiResponse uses to choose between a decoded body and error
     * text.
     */
    val isSuccessful: Boolean get() = status in 200..299

    fun code(): Int = status

    fun body(): T? = successBody

    class ErrorBody(private val text: String) {
        fun string(): String = text
    }

    /**
     * Null whenever there is no error text.
     */
    fun errorBody(): ErrorBody? = errorText?.let { ErrorBody(it) }
}
