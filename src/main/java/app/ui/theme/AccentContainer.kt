/*
 * Wraps content in a Box that carries the shared card look (rounded 16 dp corners, background and
 * border) on the caller's modifier.
 */
package app.ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Card-styled box around [content]. */
@Composable
fun AccentContainer(modifier: Modifier, content: @Composable () -> Unit) {
    Box(modifier.cardSurface(16)) { content() }
}
