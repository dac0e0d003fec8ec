/*
 * Gathers the app's colours and card styles under several object names, so a screen can read them
 * by whichever name it uses. Most entries are aliases of the few constants in Theme.kt: Accent,
 * AccentBlue, Muted, Success and messageRed. Plain vals are fixed. The @Composable getters and
 * functions read the current theme at each call, through isAppInDarkTheme or MaterialTheme, so
 * they follow dark and light mode.
 */
package app.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

object AppColors {
    val accent = app.ui.theme.Accent
    val onAccent = Color.White
    val primaryText = app.ui.theme.Accent
    val selectedColor = app.ui.theme.Accent
    val fabContainer = app.ui.theme.Accent
    val glowColor = app.ui.theme.Accent
    val acceptColor = Success
    val declineColor = messageRed
    val destructive = messageRed
    val iconTint = Muted
    val tint = Muted
    /**
     * This is a getter, not a stored value, because it must read MaterialTheme during composition.
     * It returns the scheme's onSurface, which AppTheme leaves at the Material default.
     */
    val text: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    /**
     * Both `accent` and `Accent` would compile to a JVM getter named getAccent, so this one is
     * renamed to getAccentColor.
     */
    @get:JvmName("getAccentColor")
    val Accent = app.ui.theme.Accent
    val primary = app.ui.theme.Accent
    val accentBlue = AccentBlue
    val BlueAccent = AccentBlue
    val first3 = app.ui.theme.Accent
    val second5 = AccentBlue
    val gradientMiddle = app.ui.theme.Accent
    val gradientEnd = AccentBlue
    val Verified = Success
    val danger = messageRed
    val muted = Muted
    val tabContent = app.ui.theme.Accent
    val default: Color @Composable get() = MaterialTheme.colorScheme.onSurface

    object Surface3RestoreKeys {
        /**
         * Muted at 40% alpha, fixed in both themes.
         */
        val colorsubtext = Muted.copy(alpha = 0.4f)
    }

    @Composable
    fun accent(): Color = app.ui.theme.Accent

    @Composable
    fun accentColor(): Color = app.ui.theme.Accent

    @Composable
    fun surface(): Color = surfaceColor()
}

object AccentColors {
    val Accent = app.ui.theme.Accent
    val primary = app.ui.theme.Accent

    @Composable
    fun surface(): Color = surfaceColor()

    /**
     * A 35% accent border, the same in both themes, unlike cardBorderColor, which switches with
     * dark mode.
     */
    @Composable
    fun border(): Color = app.ui.theme.Accent.copy(alpha = 0.35f)

    @Composable
    fun dialogContainerColor(): Color = app.ui.theme.dialogContainerColor()

    @Composable
    fun cardModifier(modifier: Modifier): Modifier = modifier.cardSurface(16)

    @Composable
    fun containerBackground(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)

    /** A padded card holding a column of content. */
    @Composable
    fun Container(modifier: Modifier?, content: @Composable ColumnScope.() -> Unit) {
        // A null modifier falls back to a bare Modifier. The card surface comes before the 16 dp
        // padding, so the padding sits inside the rounded background and border.
        Column((modifier ?: Modifier).cardSurface(16).padding(16.dp), content = content)
    }

    /**
     * This is not composable, so the caller must supply isDark itself, for example from
     * isAppInDarkTheme read during composition.
     */
    fun drawBackground(scope: DrawScope, isDark: Boolean) = scope.drawAuthBackground(isDark)

    @Composable
    fun menuContainerColor(): Color = dialogContainerColor()

    @Composable
    fun borderBrush(): Brush = SolidColor(cardBorderColor())

    @Composable
    fun cardSurface(radius: Int, modifier: Modifier): Modifier = modifier.cardSurface(radius)
}

object ThemeColors {
    val spinnerColor = app.ui.theme.Accent
    val lockIconColor = Muted

    @Composable
    fun dialogBackground(): Color = dialogContainerColor()

    @Composable
    fun bubbleColor(): Color = cardBackgroundColor()

    @Composable
    fun bubbleBorder(): Color = cardBorderColor()

    @Composable
    fun menuBorderColor(): Color = cardBorderColor()

    @Composable
    fun inputBackground(): Color = surfaceColor()
}

object Palette {
    val Primary = app.ui.theme.Accent
}
