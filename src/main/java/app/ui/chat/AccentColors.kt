package app.ui.chat

/** The chat top bar's menu colours are the app theme's. */
typealias AccentColors = app.ui.theme.AccentColors
