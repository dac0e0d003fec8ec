/*
 * Draws a tappable column with an icon over a label. One tint, accent when enabled and
 * onSurfaceVariant when not, colours both, and the label doubles as the icon's content
 * description.
 */
package app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.Accent

/** [icon] over [label]; accent-coloured and clickable while [enabled]. */
@Composable
fun VectorIcon(modifier: Modifier, icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    val color = if (enabled) Accent else MaterialTheme.colorScheme.onSurfaceVariant
    // clickable comes before padding, so the 8 dp padding is part of the touch area. While
    // disabled, taps are ignored.
    Column(modifier.clickable(enabled = enabled, onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, label, tint = color)
        Text(label, color = color, style = MaterialTheme.typography.labelMedium)
    }
}
