package app.ui.theme

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import settings.SettingOption
import settings.ThemeState

// Colours of the app's screens, taken from the values the screens already draw with
// (accent gradient 0xFF6E8AE8/0xFF66A8EA, muted 0xFF8696A0, dark backgrounds 0xFF0B0A14/0xFF15151F).
val Accent = Color(0xFF6E8AE8)
val accentColor = Accent
val LoadingIndicatorColor = Accent
val ShadowColor = Accent.copy(alpha = 0.35f)
val messageRed = Color(0xFFE74C3C)
internal val Muted = Color(0xFF8696A0)
internal val AccentBlue = Color(0xFF66A8EA)
internal val Success = Color(0xFF4CAF50)
private val DarkBackground = Color(0xFF0B0A14)
private val DarkSurface = Color(0xFF15151F)
private val DarkCard = Color(0xFF181B22)
private val LightBackground = Color(0xFFF4F5FA)

/** Dark when the stored theme mode says so, or when it follows the system and the system is dark. */
@Composable
fun isAppInDarkTheme(): Boolean {
    val mode by ThemeState.mode.collectAsState()
    return when (mode) {
        SettingOption.DARK -> true
        SettingOption.LIGHT -> false
        SettingOption.SYSTEM -> isSystemInDarkTheme()
    }
}

/** Switches to the dark or light theme and saves the choice as the settings do. */
fun setDarkTheme(context: Context, dark: Boolean) {
    val mode = if (dark) SettingOption.DARK else SettingOption.LIGHT
    ThemeState.mode.value = mode
    context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
        .edit().putString("theme_mode", mode.name).apply()
}

/** The Material theme for the app's screens; [darkTheme] null follows [isAppInDarkTheme]. */
@Composable
fun AppTheme(darkTheme: Boolean?, content: @Composable () -> Unit) {
    val dark = darkTheme ?: isAppInDarkTheme()
    val scheme = if (dark) {
        darkColorScheme(primary = Accent, onPrimary = Color.White, background = DarkBackground, surface = DarkSurface, error = messageRed)
    } else {
        lightColorScheme(primary = Accent, onPrimary = Color.White, background = LightBackground, surface = Color.White, error = messageRed)
    }
    MaterialTheme(colorScheme = scheme, content = content)
}

@Composable
fun surfaceColor(): Color = if (isAppInDarkTheme()) DarkSurface else Color.White

@Composable
fun dialogContainerColor(): Color = if (isAppInDarkTheme()) DarkCard else Color.White

@Composable
fun cardBackgroundColor(): Color = if (isAppInDarkTheme()) DarkCard else Color.White

@Composable
fun cardBorderColor(): Color = if (isAppInDarkTheme()) Color.White.copy(alpha = 0.08f) else Accent.copy(alpha = 0.18f)

/** Card look: rounded background with a thin border. */
@Composable
fun Modifier.cardSurface(radius: Int): Modifier {
    val shape = RoundedCornerShape(radius.dp)
    return clip(shape).background(cardBackgroundColor(), shape).border(1.dp, cardBorderColor(), shape)
}

/** Translucent card over a drawn background. */
@Composable
fun Modifier.glassCard(radius: Int): Modifier {
    val shape = RoundedCornerShape(radius.dp)
    return clip(shape).background(cardBackgroundColor().copy(alpha = 0.85f), shape).border(1.dp, cardBorderColor(), shape)
}

@Composable
fun Modifier.glassSurface(radius: Int): Modifier = glassCard(radius)

/** Light accent fill behind accent-coloured icons and text. */
fun Modifier.accentSurface(radius: Dp): Modifier {
    val shape = RoundedCornerShape(radius)
    return clip(shape).background(Accent.copy(alpha = 0.14f), shape)
}

/** Full-screen background of the sign-in screens: a soft accent glow over the plain background. */
fun DrawScope.drawAuthBackground(isDark: Boolean) {
    drawRect(if (isDark) DarkBackground else LightBackground)
    drawRect(Brush.radialGradient(listOf(Accent.copy(alpha = if (isDark) 0.22f else 0.14f), Color.Transparent),
        center = Offset(size.width * 0.8f, 0f), radius = maxOf(size.width, size.height) * 0.7f))
}
