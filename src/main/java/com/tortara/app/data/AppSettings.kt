package com.tortara.app.data

/** The app's settings, kept in the plain preferences file "typex_settings". */
class AppSettings(val store: PlainPrefsKvStore)
