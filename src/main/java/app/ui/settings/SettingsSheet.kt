/*
 * Draws one tappable option row for a sheet: an icon, a 16 dp gap and a label across the full
 * width. The icon and the label share one tint, so they always match.
 */
package app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A sheet option: [icon] and [label] in [color] (unspecified: the surface's text colour). */
@JvmName("SheetOptionRow")
@Composable
fun SheetOptionRow(icon: ImageVector, label: String, color: Color = Color.Unspecified, onClick: () -> Unit) {
    // Color.Unspecified is the default, so a caller that passes no colour gets the theme's
    // onSurface. Any other value, for example a red for a destructive option, is used as given for
    // both the icon and the label.
    val tint = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurface else color
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = tint)
        Spacer(Modifier.width(16.dp))
        Text(label, color = tint, style = MaterialTheme.typography.bodyLarge)
    }
}
