/*
 * Shows a white icon centred in a box, sized at half of the given size in dp, as a composable
 * lambda object.
 */
package app.call.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class CallButtonIcon(
    private val size: Float,
    private val icon: ImageVector,
    private val contentDescription: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            // Size is a plain Float halved before conversion, so a size of 64f gives a 32 dp icon;
            // the Box has no size of its own and wraps the icon.
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size((size / 2).dp),
                tint = Color.White,
            )
        }
    }
}
