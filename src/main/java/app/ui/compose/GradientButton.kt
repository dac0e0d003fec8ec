package app.ui.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false
) {
    // Disabled uses two identical grey stops, which draw a flat colour.
    val gradient = Brush.linearGradient(
        colors = if (enabled) listOf(
            Color(0xFF8C8CF4),
            Color(0xFF6E8AE8),
            Color(0xFF66A8EA)
        ) else listOf(
            Color(0xFF3A3F4A), // Grey out color if not enabled
            Color(0xFF3A3F4A)
        )
    )

    val baseModifier = modifier
        .fillMaxWidth()
        .height(54.dp)

    Button(
        onClick = onClick,
        modifier = baseModifier,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent
        ),
        contentPadding = PaddingValues()
    ) {
        GradientButtonContent(gradient, isLoading, text)
    }
}
