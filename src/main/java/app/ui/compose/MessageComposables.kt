@file:JvmName("MessageComposables")

package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Play / pause toggle of a voice message: pause while [checked] (playing), else play. */
@Composable
@JvmName("toggleRow")
fun toggleRow(checked: Boolean, enabled: Boolean, color: Color, onToggle: () -> Unit) {
    IconButton(onClick = onToggle, enabled = enabled) {
        Icon(if (checked) Icons.Default.Pause else Icons.Default.PlayArrow, contentDescription = null, tint = color)
    }
}

/** A round [color] surface, ringed with [borderWidth] of [borderColor] while [enabled]. */
@Composable
@JvmName("surfaceBorder")
fun surfaceBorder(enabled: Boolean, borderWidth: Dp, color: Color, borderColor: Color, modifier: Modifier) {
    Box(
        (if (enabled) modifier.border(borderWidth, borderColor, CircleShape) else modifier)
            .background(color, CircleShape)
    )
}
