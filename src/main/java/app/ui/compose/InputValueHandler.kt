/*
 * Filters text-field input by kind. Kinds 0 and 1 accept text only when it is at most 8 characters
 * long and all digits; they store it and set the error to null, and leave both states unchanged
 * otherwise. Any other kind trims the text, stores it and sets the error to an empty string.
 */
package app.ui.compose

import androidx.compose.runtime.MutableState

class InputValueHandler(
    val textState: MutableState<String?>,
    val errorState: MutableState<String?>,
    val kind: Int
) : (String) -> Unit {
    override operator fun invoke(raw: String) {
        when (kind) {
            0 -> {
                // Accept at most 8 characters, digits only.
                if (raw.length <= 8) {
                    var i = 0
                    val length = raw.length
                    while (i < length) {
                        val ch = raw[i]
                        // It returns at the first non-digit, before any state is written.
                        if (!ch.isDigit()) return
                        i++
                    }
                    textState.value = raw
                    errorState.value = null
                }
            }
            1 -> {
                if (raw.length <= 8) {
                    var j = 0
                    val length = raw.length
                    while (j < length) {
                        val ch = raw[j]
                        if (!ch.isDigit()) return
                        j++
                    }
                    textState.value = raw
                    errorState.value = null
                }
            }
            else -> {
                // Here the error is reset to "", not null as in the digit-only kinds.
                val trimmed = raw.trim()
                textState.value = trimmed
                errorState.value = ""
            }
        }
    }
}
