package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.ui.theme.cardSurface
import app.ui.theme.isAppInDarkTheme

/** The app's colour object, kept in app.ui.theme. */
typealias AppColors = app.ui.theme.AppColors

@Composable
fun isDarkThemeActive(): Boolean = isAppInDarkTheme()

/** Card look with [radius] dp corners on [modifier]. */
@Composable
fun cardModifier(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)

object ComposeHelpers {
    /** Vertical gap of [height] dp. */
    @Composable
    fun spacer(height: Number, modifier: Modifier) {
        Spacer(modifier.height(height.toFloat().dp))
    }

    fun clipRounded(modifier: Modifier, radius: Int): Modifier = modifier.clip(RoundedCornerShape(radius.dp))

    fun concat(first: String, second: String): String = first + second
}
