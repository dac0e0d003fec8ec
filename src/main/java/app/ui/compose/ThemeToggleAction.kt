/*
 * Wraps two theme actions as a no-argument callback chosen by kind. Kinds 0 and 1 set
 * ThemeState.mode to the opposite of the captured isDark and persist that choice. Kind 2, built
 * from a View, sets the system bar icon appearance on that view's Activity window.
 */
package app.ui.compose

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import settings.SettingOption
import settings.ThemeState

internal class ThemeToggleAction private constructor(
    private val kind: Int,
    private val isDark: Boolean,
    private val host: Any?
) : Function0<Unit> {

    constructor(kind: Int, context: Context, isDark: Boolean) : this(kind, isDark, context)

    constructor(view: View, isDark: Boolean) : this(2, isDark, view)

    override fun invoke() {
        when (kind) {
            0, 1 -> {
                val target = if (isDark) SettingOption.LIGHT else SettingOption.DARK
                ThemeState.mode.value = target
                val context = host as Context
                // The stored value is the enum constant's name; toggling from dark, for example,
                // writes LIGHT under theme_mode.
                context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
                    .edit().putString("theme_mode", target.name).apply()
            }
            else -> {
                val view = host as View
                // The view's context must itself be an Activity for this cast to succeed.
                val window = (view.context as Activity).window
                // Light system bar icons only while the theme is light.
                when {
                    // Each branch sets dark status and navigation bar icons while isDark is true,
                    // and light ones otherwise.
                    Build.VERSION.SDK_INT >= 35 -> { WindowInsetsControllerCompat(window, view).apply { isAppearanceLightStatusBars = !isDark; isAppearanceLightNavigationBars = !isDark } }
                    Build.VERSION.SDK_INT >= 30 -> { WindowInsetsControllerCompat(window, view).apply { isAppearanceLightStatusBars = !isDark; isAppearanceLightNavigationBars = !isDark } }
                    else -> { WindowInsetsControllerCompat(window, view).also { it.isAppearanceLightStatusBars = !isDark; it.isAppearanceLightNavigationBars = !isDark } }
                }
            }
        }
    }
}
