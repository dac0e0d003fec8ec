package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.cardSurface

/** The app's colour object, kept in app.ui.theme. */
typealias AppColors = app.ui.theme.AppColors

object ThemeModifiers {
    /** Dialog card with [radius] dp corners on [modifier]. */
    @Composable
    fun dialogBackground(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)
}
