package com.tortara.app.ui.viewmodel

/** The error texts CallManager shows in its failed states. */
interface CallStrings {
    fun errSecureConnection(): String
    fun errNoConnection(): String
    fun errConnectionFailed(): String
    fun errSecureCall(detail: String): String
    fun errTimeout(): String
}
