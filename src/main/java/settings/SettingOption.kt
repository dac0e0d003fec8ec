package settings

/** The theme choice; its name is what the settings store under "theme_mode". */
enum class SettingOption { SYSTEM, LIGHT, DARK }
