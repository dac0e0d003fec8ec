package settings

import kotlinx.coroutines.flow.MutableStateFlow

/** The theme mode the screens follow; set at start from the stored choice and by the settings. */
object ThemeState {
    val mode = MutableStateFlow(SettingOption.SYSTEM)
}
