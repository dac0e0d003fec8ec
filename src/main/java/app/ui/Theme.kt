package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Accent
import app.ui.theme.cardSurface

/** Accent drawn over the field surfaces (cursor, spinner). */
val AppColorsSurface = Accent

/** Card look with [radius] dp corners around an input field. */
@Composable
fun fieldContainerModifier(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)
