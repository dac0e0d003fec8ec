package app.ui.compose

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A named group of emojis with its icon.
 */
data class EmojiCategory(
    val name: String,
    val icon: ImageVector,
    val emojis: List<String>
)
