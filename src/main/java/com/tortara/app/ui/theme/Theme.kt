package com.tortara.app.ui.theme

/** The app's colour object, kept in app.ui.theme. */
typealias AppColors = app.ui.theme.AppColors
