package app.ui.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.AccentColors

/** Icon of an emoji section tab in a fixed 20 dp square, in the accent colour while [index] is the selected one. */
@Composable
fun EmojiTabIcon(category: EmojiCategory, index: Int, selectedIndex: MutableIntState) {
    val tint = if (selectedIndex.intValue == index) AccentColors.Accent else MaterialTheme.colorScheme.onSurfaceVariant
    Icon(category.icon, category.name, Modifier.size(20.dp), tint = tint)
}
