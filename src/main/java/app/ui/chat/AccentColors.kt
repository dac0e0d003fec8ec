package app.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import app.ui.theme.ThemeColors

/** Colours of the chat top bar's menu, taken from the app theme. */
object AccentColors {
    @Composable
    fun borderBrush(): Brush = app.ui.theme.AccentColors.borderBrush()

    @Composable
    fun menuContainerColor(): Color = ThemeColors.dialogBackground()
}
