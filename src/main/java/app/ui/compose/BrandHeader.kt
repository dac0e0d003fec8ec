/*
 * Draws a screen's top bar: the launcher foreground image, a two-colour wordmark, an optional
 * theme switch and a right-hand action. BrandHeader lays these out in one Row, and a weighted
 * spacer pushes the switch and the action to the far end. ThemeToggleButton reads the current
 * theme and hands the flip to ThemeToggleAction. That button and the default settings action both
 * render through IconBtn, so they share one 40 dp surfaced box.
 */
package app.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.ui.theme.cardSurface
import app.ui.theme.isAppInDarkTheme
import com.tortara.app.R

@Composable
fun ThemeToggleButton() {
    // The context is captured for the click action, which writes the chosen theme to shared
    // preferences.
    val context = LocalContext.current
    val isDark = isAppInDarkTheme()
    // The icon shows the theme a tap switches to: a sun while dark, a moon while light. The
    // handler is remembered on isDark and context, so a new kind-0 ThemeToggleAction, holding that
    // isDark value, is built only when one of them changes.
    IconBtn(
        icon = if (isDark) Icons.Filled.LightMode else Icons.Filled.DarkMode,
        description = stringResource(R.string.accessibility_dark_mode),
        onClick = remember(isDark, context) { ThemeToggleAction(0, context, isDark) },
        tint = AppColors.accent
    )
}

/**
 * Branded header: app icon, "Umbera" wordmark with an accented "m",
 * theme toggle and a customizable right action.
 */
@Composable
fun BrandHeader(
    onSettingsClick: () -> Unit,
    showThemeToggle: Boolean = true,
    modifier: Modifier = Modifier,
    rightContent: @Composable (() -> Unit)? = null
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // App icon
        Image(
            painter = painterResource(R.drawable.ic_launcher_foreground),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.size(50.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Brand text
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) { append("U") }
                // Only the "m" takes the accent colour; the "U" and "bera" spans use onSurface, so
                // the wordmark follows the light or dark scheme.
                withStyle(SpanStyle(color = AppColors.accent)) { append("m") }
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) { append("bera") }
            },
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )

        // The spacer takes all remaining width, so with Arrangement.Start the icon and wordmark
        // stay left while the toggle and right action are pushed to the end.
        Spacer(Modifier.weight(1f))

        // Theme toggle
        if (showThemeToggle) {
            ThemeToggleButton()
            // The gap is added only together with the toggle, so hiding the toggle leaves no stray
            // space before the right action.
            Spacer(Modifier.width(10.dp))
        }

        // Right action slot
        if (rightContent != null) {
            // A supplied rightContent replaces the settings button entirely, so onSettingsClick is
            // then never called.
            rightContent()
        } else {
            IconBtn(Icons.Filled.Settings, stringResource(R.string.settings), onSettingsClick, MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** Generic icon button with consistent sizing */
@Composable
@JvmName("IconBtn")
fun IconBtn(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    tint: Color = MaterialTheme.colorScheme.onSurface
) {
    // The click target is the whole 40 dp surfaced box, with the icon centred in it at 20 dp, so
    // the hit area stays the same whatever the icon.
    Box(
        modifier = Modifier
            .size(40.dp)
            .cardSurface(12)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, description, modifier = Modifier.size(20.dp), tint = tint)
    }
}
