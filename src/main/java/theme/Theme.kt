package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Accent
import app.ui.theme.cardSurface
import app.ui.theme.surfaceColor

/** The app's colour objects, one each, kept in app.ui.theme. */
typealias AppColors = app.ui.theme.AppColors
typealias AccentColors = app.ui.theme.AccentColors

val AccentColor = Accent

/** Background of the top app bars. */
@Composable
fun appBarBackground() = surfaceColor()

/** Card look with [radius] dp corners. */
@Composable
fun Modifier.cardBackground(radius: Float): Modifier = cardSurface(radius.toInt())

/** Rounded field background of the chat input. */
@Composable
fun roundedInputBackground(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)
