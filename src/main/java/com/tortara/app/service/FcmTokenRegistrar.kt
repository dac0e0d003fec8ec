package com.tortara.app.service

import com.google.firebase.messaging.FirebaseMessaging
import com.tortara.app.crypto.SecureKeyStorage

/**
 * Keeps the FCM token in the secure store, where the rendezvous polling loop reads it and
 * registers it for wake-ups (register-wake) whenever the token or the subscribed ids change.
 */
class FcmTokenRegistrar(private val secureKeyStorage: SecureKeyStorage) {

    fun register(token: String) {
        if (token.isBlank() || token == secureKeyStorage.getFcmToken()) return
        secureKeyStorage.setFcmToken(token)
    }

    /** Asks Firebase for the current token; without Google services there is none and nothing happens. */
    fun registerCurrent() {
        val messaging = runCatching { FirebaseMessaging.getInstance() }.getOrNull() ?: return
        messaging.token.addOnSuccessListener { token -> handleToken(this, token) }
    }

    companion object {
        @JvmStatic
        fun handleToken(registrar: FcmTokenRegistrar, token: String) = registrar.register(token)
    }
}
