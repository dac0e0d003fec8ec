package com.tortara.app.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortara.app.R
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CallService : Hilt_CallService() {

    @Inject lateinit var callRepository: CallRepository

    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        private const val TAG = "CallService"
        const val ACTION_START_CALL = "START_CALL"
        const val ACTION_END_CALL = "END_CALL"
        const val ACTION_ANSWER_CALL = "ANSWER_CALL"
        const val ACTION_DECLINE_CALL = "DECLINE_CALL"
        const val ACTION_HANGUP_CALL = "HANGUP_CALL"

        const val EXTRA_CALL_ID = "call_id"
        const val EXTRA_CALLER_NAME = "caller_name"
        const val EXTRA_IS_VIDEO = "is_video"
        const val EXTRA_IS_INCOMING = "is_incoming"
        const val EXTRA_FROM_USER_ID = "from_user_id"

        const val NOTIFICATION_ID = 1003
        const val CHANNEL_ID = "typex_call_channel"

        // Local broadcast actions for in-app listeners
        const val BROADCAST_CALL_ANSWERED = "com.tortara.app.CALL_ANSWERED"
        const val BROADCAST_CALL_DECLINED = "com.tortara.app.CALL_DECLINED"
        const val BROADCAST_CALL_ENDED = "com.tortara.app.CALL_ENDED"
    }

    private var currentCallId: String? = null
    private var currentIsVideo: Boolean = false
    private var currentFromUserId: String = ""

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action

        if (intent == null || action == null) return START_NOT_STICKY

        when (action) {
            ACTION_START_CALL -> {
                val callId = intent.getStringExtra(EXTRA_CALL_ID) ?: ""
                val callerName = intent.getStringExtra(EXTRA_CALLER_NAME) ?: "Unknown"
                val isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)
                val isIncoming = intent.getBooleanExtra(EXTRA_IS_INCOMING, false)
                currentCallId = callId
                currentIsVideo = isVideo
                currentFromUserId = intent.getStringExtra(EXTRA_FROM_USER_ID) ?: ""

                // Enter the foreground right away; if that fails the service stops itself.
                try {
                    val notification = createCallNotification(callerName, isVideo, isIncoming)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Android 11+: build the type mask from the permissions actually granted.
                        var foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
                        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            foregroundType = foregroundType or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                        }
                        if (isVideo && hasPermission(Manifest.permission.CAMERA)) {
                            foregroundType = foregroundType or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                        }
                        // Try with the granted types first, then fall back to phoneCall alone
                        val typesToTry = intArrayOf(foregroundType, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
                        var started = false
                        for (type in typesToTry) {
                            try {
                                startForeground(NOTIFICATION_ID, notification, type)
                                started = true
                                break
                            } catch (e: Throwable) {
                                // try the next type
                            }
                        }
                        if (!started) {
                            stopSelf()
                        }
                    } else {
                        startForeground(NOTIFICATION_ID, notification)
                    }
                } catch (e: Throwable) {
                    stopSelf()
                }

                // Cancel any notification already posted for this call.
                currentCallId?.takeIf { it.isNotEmpty() }?.let { callId ->
                    val nm = getSystemService(NotificationManager::class.java)
                    nm?.cancel(abs(callId.hashCode()) % 10000 + 20000)
                }

                // Open the call screen only when the starter asked for it on an incoming call.
                val shouldAutoOpen = intent.getBooleanExtra("auto_open_activity", false)
                if (shouldAutoOpen && isIncoming) {
                    try {
                        val activityIntent = Intent(this, MainActivity::class.java).apply {
                            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            putExtra("callId", currentCallId)
                            putExtra("isIncomingCall", true)
                            putExtra("isVideo", currentIsVideo)
                            putExtra("fromUserId", currentFromUserId)
                        }
                        startActivity(activityIntent)
                    } catch (e: Throwable) {
                        // the activity could not be opened from the service
                    }
                }
            }

            ACTION_END_CALL -> {
                currentCallId = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }

            ACTION_ANSWER_CALL -> {
                currentCallId?.let { callId ->
                    // Broadcast for any in-app listeners
                    val answerIntent = Intent(BROADCAST_CALL_ANSWERED).apply {
                        putExtra("call_id", callId)
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(answerIntent)

                    // Launch the full-screen call screen
                    val activityIntent = Intent(this, MainActivity::class.java).apply {
                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("callId", callId)
                        putExtra("isIncomingCall", true)
                        putExtra("isVideo", currentIsVideo)
                        putExtra("fromUserId", currentFromUserId)
                        // Signal that the call is already answered
                        putExtra("answer_call", true)
                    }
                    startActivity(activityIntent)
                }
                // Keep the service alive and refresh the notification
                val updatedNotification = createCallNotification(
                    callerName = currentFromUserId.take(8),
                    isVideo = currentIsVideo,
                    isIncoming = false,
                )
                val nm = getSystemService(NotificationManager::class.java)!!
                nm.notify(NOTIFICATION_ID, updatedNotification)
            }

            ACTION_DECLINE_CALL -> {
                currentCallId?.let { callId ->
                    val declineIntent = Intent(BROADCAST_CALL_DECLINED).apply {
                        putExtra("call_id", callId)
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(declineIntent)
                }
                currentCallId = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }

            ACTION_HANGUP_CALL -> {
                // Capture the call id before the field is cleared and the coroutine runs
                val capturedCallId = currentCallId
                currentCallId = null
                if (!capturedCallId.isNullOrEmpty()) {
                    // Immediately notify in-app UI so it knows the call ended
                    val endIntent = Intent(BROADCAST_CALL_ENDED).apply {
                        putExtra("call_id", capturedCallId)
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(endIntent)
                    serviceScope.launch {
                        runCatching { callRepository.endCall(capturedCallId) }
                    }
                }
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }

        return START_NOT_STICKY
    }

    private fun createCallNotification(
        callerName: String,
        isVideo: Boolean,
        isIncoming: Boolean,
    ): Notification {
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val callTypeText = if (isVideo) {
            getString(R.string.call_video_call)
        } else {
            getString(R.string.call_voice_call)
        }

        // Lock-screen version without the caller's name
        val publicNotification = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_call)
            setContentTitle(callTypeText)
            setCategory(NotificationCompat.CATEGORY_CALL)
            setOngoing(true)
        }.build()

        return NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_call)
            setContentTitle(callTypeText)
            setContentText(callerName)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_CALL)
            setContentIntent(contentIntent)
            setOngoing(true)
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            setPublicVersion(publicNotification)
            addAction(R.drawable.ic_call_end, getString(R.string.call_end), endCallAction(3))
        }.build()
    }

    private fun endCallAction(requestCode: Int): PendingIntent {
        val endCallIntent = Intent(this, CallService::class.java).apply {
            action = ACTION_HANGUP_CALL
        }
        return PendingIntent.getService(
            this,
            requestCode,
            endCallIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun hasPermission(permission: String): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(this, permission) ==
            PackageManager.PERMISSION_GRANTED

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Calls",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Incoming and outgoing calls"
            setSound(null, null)
        }

        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(channel)
    }
}
