package input

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardCapitalization

/** Keyboard of the chat message field: sentences start with a capital letter. */
val MessageKeyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
