/*
 * Keeps a background network connection alive as a foreground service with a silent,
 * minimum-priority notification. onCreate sets up the channel, promotes the service to foreground,
 * and only then starts three pieces of work: a WebSocket connect, a 20-second sweep of
 * disappearing messages, and a default-network callback that reconnects when a network appears.
 * All coroutines share serviceScope, which onDestroy cancels along with the callback. Components
 * in the same process can bind through LocalBinder to reach the instance.
 */
package com.tortara.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.tortara.app.R
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.ui.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Foreground service для фоновной поддержки WebSocket соединения
 * Позволяет получать уведомления о звонках когда приложение свёрнуто
 */
@AndroidEntryPoint
class NetworkService : Hilt_NetworkService() {

    @Inject
    lateinit var messageRepository: MessageRepository

    @Inject
    lateinit var webSocketClient: WebSocketClient

    /**
     * SupervisorJob stops one failing coroutine, such as a connect that throws, from cancelling
     * the sweep loop or the others.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val binder = LocalBinder()
    private var connectivityManager: ConnectivityManager? = null

    /**
     * onAvailable runs on a system callback thread, so the reconnect is moved into serviceScope
     * rather than done inline.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network) {
            // Сеть появилась — переподключаем WebSocket
            serviceScope.launch { webSocketClient.onNetworkAvailable() }
        }
    }

    companion object {
        const val CHANNEL_ID = "typex_background_min"
        val OLD_CHANNEL_ID = "typex_network_channel"
        const val NOTIFICATION_ID = 1001
    }

    /**
     * onBind always returns this same binder, so every in-process client gets the one running
     * service instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): NetworkService = this@NetworkService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts a notification under CHANNEL_ID.
        createNotificationChannel()
        try {
            // From API 34 startForeground must name a foreground service type, and data sync is
            // declared here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(NOTIFICATION_ID, createNotification())
            }
        } catch (e: Exception) {
            // Если запуск в foreground не разрешён — останавливаем сервис.
            stopSelf()
            // Returning skips the connect, the sweep loop and the callback registration. The later
            // onDestroy still works because connectivityManager is then null and every cleanup
            // call goes through ?. or runCatching.
            return
        }

        // Подключаемся к WebSocket в фоновом режиме
        serviceScope.launch {
            webSocketClient.ensureConnected()
        }

        // Периодическая зачистка исчезающих сообщений
        serviceScope.launch {
            // The loop ends only when serviceScope is cancelled, with delay acting as the
            // cancellation point. runCatching swallows a failed sweep so the 20 000 ms cadence
            // continues.
            while (true) {
                runCatching { messageRepository.sweepDisappearing() }
                kotlinx.coroutines.delay(20_000)
            }
        }

        connectivityManager = getSystemService(ConnectivityManager::class.java)
        // registerDefaultNetworkCallback reports the current default network right away, so
        // onNetworkAvailable may run alongside the ensureConnected launched above.
        runCatching { connectivityManager?.registerDefaultNetworkCallback(networkCallback) }
    }

    override fun onDestroy() {
        super.onDestroy()
        runCatching { connectivityManager?.unregisterNetworkCallback(networkCallback) }
        serviceScope.cancel()
    }

    /**
     * onStartCommand runs on every start request after onCreate, so ensureConnected can be
     * launched several times for one service instance.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY - чтобы сервис перезапускался если убит системой
        serviceScope.launch {
            webSocketClient.ensureConnected()
        }
        return START_STICKY
    }

    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31+. A tap opens
        // MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        // Минимальная по приоритету и тихая foreground-нотификация.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Umbera")
            .setContentText(getString(R.string.app_description))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setSilent(true)
            .setShowWhen(false)
            .setOngoing(true)
            .build()
    }

    /**
     * Re-creating a channel with an existing ID updates its name and description but keeps the
     * user's importance setting.
     */
    private fun createNotificationChannel() {
        // IMPORTANCE_MIN, без бейджа.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Background connection",
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            setShowBadge(false)
            description = "Keeps Umbera connected to receive calls and messages"
        }

        // The !! throws if the manager is unavailable, and since this runs before the try in
        // onCreate, that would crash the service.
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(channel)
        // Убираем канал предыдущей версии.
        runCatching { notificationManager.deleteNotificationChannel(OLD_CHANNEL_ID) }
    }
}
