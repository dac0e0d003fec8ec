package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [content] in the composer that a compiled-form lambda receives as an argument: such a
 * lambda is not itself composable, so its calls to composables go through this.
 */
@Suppress("UNCHECKED_CAST")
fun composeIn(composer: Composer, changed: Int = 0, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer, changed)
}
