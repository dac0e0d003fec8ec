/*
 * Renders a full-width button, 54 dp tall, whose surface is a three-stop gradient that turns flat
 * grey when disabled. GradientButton makes the Material button transparent and removes its padding
 * so that GradientButtonContent can paint the gradient across the whole area with the same 12 dp
 * corners. It shows either the label or a spinner.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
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
    // With default offsets, linearGradient runs from the top-left to the bottom-right of the box.
    // The colors depend only on enabled, so a loading button keeps its full gradient even though
    // clicks are blocked.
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

    // Clicks are blocked while loading as well as when disabled. Transparent container colors for
    // both states stop Material's own fill from covering the gradient.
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
        // Because contentPadding is empty, this content reaches the button's edges and fillMaxSize
        // covers it fully.
        GradientButtonContent(gradient, isLoading, text)
    }
}

/** Inside of [GradientButton]: the gradient fill with the label, or a spinner while loading. */
@Composable
fun GradientButtonContent(gradient: Brush, isLoading: Boolean, text: String) {
    Box(
        modifier = Modifier.fillMaxSize().background(gradient, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The 22 dp spinner fits well inside the 54 dp button height, so switching to loading does
        // not change the button's size.
        if (isLoading) {
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
        } else {
            Text(text, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        }
    }
}
