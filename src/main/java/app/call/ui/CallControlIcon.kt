/*
 * Shows a control icon at a fixed 22 dp, centred in a box. It is tinted white when the control is
 * selected or active, and with the theme's onSurfaceVariant colour otherwise.
 */
package app.call.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class CallControlIcon(
    private val icon: ImageVector,
    private val contentDescription: String,
    private val selected: Boolean,
    private val active: Boolean,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            // Selected and active give the same white, so only the case where both are false reads
            // the theme; for example selected=false, active=true still yields white.
            val tint = when {
                selected -> Color.White
                active -> Color.White
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            // The size stays 22 dp in every state, so toggling a control changes only its colour,
            // never its layout.
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(22.dp),
                tint = tint,
            )
        }
    }
}
