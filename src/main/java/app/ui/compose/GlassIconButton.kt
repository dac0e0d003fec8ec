@file:JvmName("GlassIconButton")

package app.ui.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import app.ui.theme.cardBackgroundColor
import app.ui.theme.cardBorderColor

/**
 * Round translucent icon button showing [icon], or [painter] when there is no icon. An unspecified
 * [tint] draws the icon in the surface's content colour.
 */
@JvmName("glassIconButton")
@Composable
fun glassIconButton(
    onClick: () -> Unit,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    painter: Painter? = null,
    buttonSize: Dp = 40.dp,
    iconSize: Dp = 20.dp,
    tint: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.size(buttonSize).border(1.dp, cardBorderColor(), CircleShape),
        shape = CircleShape,
        color = cardBackgroundColor().copy(alpha = 0.85f),
        contentColor = MaterialTheme.colorScheme.onSurface,
        shadowElevation = elevation,
    ) {
        Box(contentAlignment = Alignment.Center) {
            val iconTint = if (tint == Color.Unspecified) MaterialTheme.colorScheme.onSurface else tint
            if (icon != null) {
                Icon(icon, contentDescription, Modifier.size(iconSize), iconTint)
            } else if (painter != null) {
                Icon(painter, contentDescription, Modifier.size(iconSize), iconTint)
            }
        }
    }
}

/** [glassIconButton] under the name the screens' top bars call. */
@Composable
fun GlassIconButton(onClick: () -> Unit, contentDescription: String?, modifier: Modifier = Modifier, icon: ImageVector? = null) =
    glassIconButton(onClick, contentDescription, modifier, icon)
