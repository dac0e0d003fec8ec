package com.tortara.app.service

interface CallNotifier : GroupNotifier {

    fun showIncomingCallNotification(
        callId: String,
        callerName: String,
        isVideo: Boolean,
        callerId: String = "",
        callerAvatar: String? = null,
    )

    fun cancelCallNotification(callId: String)

    fun cancelAllMissedCallNotifications()

    fun showMissedCallNotification(
        callId: String,
        callerName: String,
        isVideo: Boolean,
        callerId: String,
        callerAvatar: String? = null,
    )
}
