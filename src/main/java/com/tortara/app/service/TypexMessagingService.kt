/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming push starts NetworkService in the
 * foreground and asks the WebSocket client to ensure it is connected. Each new token is passed to
 * FcmTokenRegistrar. Dependencies come from a Hilt entry point, looked up on each call.
 */
package com.tortara.app.service

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tortara.app.data.remote.websocket.WebSocketClient

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * FCM entry-point.
 *
 * On every push we start [NetworkService] and make sure the WebSocket is
 * connected; refreshed tokens are handed to the token registrar.
 */
class TypexMessagingService : FirebaseMessagingService() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        fun registrar(): FcmTokenRegistrar
        fun webSocketClient(): WebSocketClient
    }

    /**
     * Fetched from the application's singleton component on every call; no instance is kept.
     */
    private fun deps(): Deps = EntryPointAccessors.fromApplication(
        applicationContext,
        Deps::class.java,
    )

    override fun onMessageReceived(message: RemoteMessage) {
        // The service start and the WebSocket check each have their own runCatching, so a failed
        // start still lets the WebSocket check run. Exceptions are dropped.
        runCatching {
            applicationContext.startForegroundService(
                Intent(applicationContext, NetworkService::class.java),
            )
        }.onFailure { it.message }
        runCatching {
            deps().webSocketClient().ensureConnected()
        }
    }

    override fun onNewToken(token: String) {
        // A failed registration is swallowed here and is not retried by this method.
        runCatching {
            deps().registrar().register(token)
        }
    }

    companion object {
        private const val TAG = "TypexMessagingService"
    }
}
