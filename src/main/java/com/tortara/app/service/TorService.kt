/*
 * Runs Tor as a foreground service that takes start, stop and new-identity intents, and mirrors
 * TorManager's state flow into a single status notification. onStartCommand forwards each intent
 * to TorManager. A coroutine started in onCreate collects the state flow and rebuilds the
 * notification for each state. On Connected or Disabled it evicts pooled OkHttp connections and
 * forces a WebSocket reconnect. The reroutedForConnected flag is shared by those two branches, so
 * Connected reroutes once until Disabled resets it, and Disabled also removes the notification and
 * stops the service.
 */
package com.tortara.app.service

import app.tor.TorManager
import app.tor.TorStatus as TorState

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.tortara.app.R
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.ui.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.dropWhile

import okhttp3.OkHttpClient

/**
 * Foreground service that manages Tor lifecycle:
 * - Starts/stops TorManager.
 * - Shows foreground notification with Tor status.
 * - When Tor is connected or disabled, reroutes all HTTP and WebSocket connections.
 */
@AndroidEntryPoint
class TorService : Hilt_TorService() {

    companion object {
        private const val TAG = "TorService"

        /**
         * The channel is created with this ID in onCreate, and every notification is built against
         * it, so both places must use the same value.
         */
        const val CHANNEL_ID = "typex_tor_channel"
        /**
         * startForeground and every later notify use this one ID, so each update replaces the
         * shown notification instead of adding another.
         */
        const val NOTIFICATION_ID = 2001

        /**
         * onStartCommand handles only these three actions, and the notification buttons send
         * ACTION_NEW_IDENTITY and ACTION_STOP back to this service.
         */
        const val ACTION_START = "com.tortara.app.TOR_START"
        const val ACTION_STOP = "com.tortara.app.TOR_STOP"
        const val ACTION_NEW_IDENTITY = "com.tortara.app.TOR_NEW_IDENTITY"
    }

    @Inject lateinit var torManager: TorManager

    @Inject @Named("api") lateinit var apiOkHttp: OkHttpClient
    @Inject @Named("websocket") lateinit var wsOkHttp: OkHttpClient
    @Inject @Named("refresh") lateinit var refreshOkHttp: OkHttpClient
    @Inject lateinit var webSocketClient: WebSocketClient

    /**
     * State handling and notification posting run on the main thread. SupervisorJob keeps one
     * failed child from cancelling the whole scope, and onDestroy cancels everything in it.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Set on the first Connected state and cleared on Disabled, so repeated Connected emissions do
     * not evict connections again.
     */
    private var reroutedForConnected: Boolean = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        observeTorState()
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the intent or its action is null, nothing happens and the service stays sticky. The
        // system can pass a null intent when it restarts a sticky service.
        val action: String = intent?.action ?: return START_STICKY

        when (action) {
            ACTION_START -> {
                // ACTION_START is the only path that calls startForeground. It shows a Starting
                // notification before connecting begins.
                startForeground(NOTIFICATION_ID, createNotification(TorState.Starting))
                torManager.startConnecting()
            }
            ACTION_STOP -> torManager.stop()
            ACTION_NEW_IDENTITY -> {
                // A new identity is requested only while connected. In any other state the intent
                // is ignored.
                if (torManager.isConnected()) {
                    torManager.newIdentity()
                }
            }
        }
        return START_STICKY
    }

    /**
     * Updates the notification on every Tor state change and reroutes
     * connections once Tor is connected or after it has been disabled.
     */
    private fun observeTorState() {
        // Launched once from onCreate. The collector lives until onDestroy cancels serviceScope.
        serviceScope.launch {
            // If a newer state arrives while the previous one is still being handled, that
            // handling is cancelled.
            // Tor off before this start (the state the service is created in) is no reason to stop.
            torManager.torStateFlow.dropWhile { it is TorState.Disabled }.collectLatest { state ->
                val notification = createNotification(state)
                // Posting under NOTIFICATION_ID again replaces the foreground notification in
                // place.
                getSystemService(NotificationManager::class.java)!!
                    .notify(NOTIFICATION_ID, notification)
                when (state) {
                    is TorState.Connected -> {
                        if (!reroutedForConnected) {
                            reroutedForConnected = true
                            rerouteAllConnections(reason = "Tor connected")
                        }
                    }

                    is TorState.Disabled -> {
                        // Clearing the flag lets the next Connected state reroute again. stopSelf
                        // then leads to onDestroy, which cancels this collector.
                        reroutedForConnected = false
                        rerouteAllConnections(reason = "Tor disabled")
                        // The notification is removed before the service stops, so nothing stays
                        // shown after it ends.
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    }

                    else -> { /* no rerouting needed */ }
                }
            }
        }
    }

    /**
     * Drops pooled connections and in-flight calls so new ones are opened
     * with the current proxy settings, then reconnects the WebSocket.
     */
    private fun rerouteAllConnections(reason: String) {
        // Each step has its own runCatching, so a failure in one client does not stop the others.
        // Failures are discarded.
        runCatching {
            apiOkHttp.connectionPool.evictAll()
        }
        runCatching {
            wsOkHttp.connectionPool.evictAll()
        }
        runCatching {
            refreshOkHttp.connectionPool.evictAll()
        }

        // Only the api client's queued and running calls are cancelled. Calls on the websocket and
        // refresh clients are left to finish.
        runCatching {
            apiOkHttp.dispatcher.cancelAll()
        }

        // Runs after the pools have been emptied, so the reconnect cannot reuse an idle pooled
        // connection.
        runCatching { webSocketClient.forceReconnect() }
    }

    private fun createNotificationChannel() {
        // IMPORTANCE_LOW, no sound and no badge keep the frequent status updates quiet.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Tor Connection",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Shows Tor connection status"
            setShowBadge(false)
            setSound(null, null)
        }
        // Creating a channel that already exists does not fail; it only updates the channel's name
        // and description, so this can run on every onCreate.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    private fun createNotification(state: TorState): Notification {
        // Tapping the notification opens MainActivity with open_settings set to true. SINGLE_TOP
        // reuses the activity if it is already on top.
        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_settings", true)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same PendingIntent
        // instead of creating a new one. FLAG_IMMUTABLE stops its extras from being changed by
        // whoever fires it.
        val openPending = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // This when is an expression with no else branch, so it must cover every TorState. For
        // example, Bootstrapping with progress 45 and summary "Loading" gives the text "45% -
        // Loading".
        val (title: String, text: String, smallIcon: Int) = when (state) {
            is TorState.Disabled ->
                Triple("Tor Disabled", "Not connected", android.R.drawable.ic_menu_close_clear_cancel)

            is TorState.Installing ->
                Triple("Installing Tor", "Preparing resources...", android.R.drawable.stat_sys_download)

            is TorState.Starting, is TorState.Connecting ->
                Triple("Starting Tor", "Initializing daemon...", android.R.drawable.ic_popup_sync)

            is TorState.Bootstrapping ->
                Triple(
                    "Connecting to Tor",
                    "${state.progress}% - ${state.summary}",
                    android.R.drawable.ic_popup_sync,
                )

            is TorState.Connected ->
                Triple(
                    "Tor Connected",
                    "Your connection is anonymous",
                    android.R.drawable.ic_lock_lock,
                )

            is TorState.Stopping ->
                Triple("Stopping Tor", "Disconnecting...", android.R.drawable.ic_popup_sync)

            is TorState.Error ->
                Triple("Tor Error", state.message, android.R.drawable.ic_dialog_alert)
        }

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentIntent(openPending)
                .setOngoing(state.isOngoing())
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

        if (state is TorState.Bootstrapping) {
            // The maximum is 100, so progress is treated as a percentage: a progress of 45 fills
            // 45 of 100.
            builder.setProgress(100, state.progress, false)
        }

        // Only the Connected notification gets the New Identity and Disconnect buttons, which
        // matches the connected check in onStartCommand.
        if (state is TorState.Connected) {
            val newIdIntent = Intent(this, TorService::class.java).apply {
                action = ACTION_NEW_IDENTITY
            }
            // Request codes 1 and 2 differ from each other and from the content intent's 0, so the
            // three PendingIntents never overwrite one another.
            builder.addAction(
                android.R.drawable.ic_menu_rotate,
                "New Identity",
                PendingIntent.getService(
                    this, 1, newIdIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )

            val stopIntent = Intent(this, TorService::class.java).apply {
                action = ACTION_STOP
            }
            builder.addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "Disconnect",
                PendingIntent.getService(
                    this, 2, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
        }

        return builder.build()
    }

}
