/*
 * Acts as a one-argument function chosen by kind: kind 2 sets ScreenFlags.enabled to value and
 * returns EffectDisposal(1), and any other kind draws the accent background.
 */
package app.ui.screens

import androidx.compose.ui.graphics.drawscope.DrawScope
import app.ui.effects.EffectDisposal
import app.ui.state.ScreenFlags
import app.ui.theme.AccentColors

// kind 2 — тело DisposableEffect, остальные варианты рисуют фон.
class BehindDrawContent(private val value: Boolean, private val kind: Int) : (Any?) -> Any {
    override fun invoke(arg1: Any?): Any = when (kind) {
        2 -> {
            ScreenFlags.enabled = value
            EffectDisposal(1)
        }
        else -> {
            // Throws if the argument is not a DrawScope.
            AccentColors.drawBackground(arg1 as DrawScope, value)
            Unit
        }
    }
}
