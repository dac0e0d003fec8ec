package com.tortara.app.data

import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.domain.repository.UserRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Manager for tracking and broadcasting online status of users.
 * Works with the WebSocket client to update user online status in real-time.
 */
@Singleton
class OnlineStatusManager @Inject constructor(
    private val webSocketClient: WebSocketClient,
    private val userDao: UserDao,
    private val userRepository: UserRepository
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. The IO dispatcher
     * covers the DAO and network calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    private val _onlineStatuses = MutableStateFlow<Map<String, OnlineStatusInfo>>(emptyMap())
    val onlineStatuses: StateFlow<Map<String, OnlineStatusInfo>> = _onlineStatuses.asStateFlow()

    data class OnlineStatusInfo(
        val isOnline: Boolean,
        val lastSeen: Instant? = null
    )

    /**
     * This is only written when a user goes offline. It survives later online updates, so
     * getLastSeen can still return the previous offline time.
     */
    private val lastSeenTimes: MutableMap<String, Instant> = java.util.concurrent.ConcurrentHashMap()

    private val statusUpdates = Channel<Pair<String, Boolean>>(Channel.UNLIMITED)

    init {
        scope.launch {
            for ((userId, isOnline) in statusUpdates) {
                applyUserStatus(userId, isOnline)
            }
        }
        observeWebSocketEvents()
        observeConnectionState()
    }

    private fun observeConnectionState() {
        scope.launch {
            webSocketClient.connectionState.collect { state ->
                when (state) {
                    com.tortara.app.data.remote.websocket.RtConnectionState.CONNECTED -> {
                        // When we connect, request all online statuses
                        requestOnlineStatuses()
                    }
                    // Every entry gets the same local timestamp and is marked offline.
                    com.tortara.app.data.remote.websocket.RtConnectionState.DISCONNECTED -> {
                        // Mark every known user offline and stamp a last-seen time when we disconnect
                        _onlineStatuses.update { statuses ->
                            statuses.mapValues { (_, info) ->
                                info.copy(isOnline = false, lastSeen = Clock.System.now())
                            }
                        }
                    }
                    else -> { /* No action for other connection states */ }
                }
            }
        }
    }

    private fun observeWebSocketEvents() {
        scope.launch {
            webSocketClient.events.collect { event ->
                when (event) {
                    is WebSocketEvent.OnlineStatus -> {
                        // Updates are queued and applied one at a time, in order.
                        updateUserStatus(event.userId, event.isOnline)
                    }
                    is WebSocketEvent.Connected -> {
                        // Together with the CONNECTED state above, one connection can trigger two
                        // status requests.
                        requestOnlineStatuses()
                    }
                    else -> { /* Other events are ignored */ }
                }
            }
        }
    }

    private fun requestOnlineStatuses() {
        // Request online statuses for all stored users
        scope.launch {
            try {
                val users = userDao.getAllUsersList()
                // With no stored users, no network call is made.
                if (users.isNotEmpty()) {
                    val userIds = users.map { it.id }
                    // Only a success result is applied; a failure result leaves the current
                    // statuses unchanged.
                    userRepository.getOnlineStatuses(userIds).onSuccess { statuses ->
                        statuses.forEach { (userId, isOnline) ->
                            updateUserStatus(userId, isOnline)
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }

    /**
     * The database is written before the in-memory map, and the map is replaced by a new copy.
     */
    private fun updateUserStatus(userId: String, isOnline: Boolean) {
        statusUpdates.trySend(userId to isOnline)
    }

    private suspend fun applyUserStatus(userId: String, isOnline: Boolean) {
        // Update in database
        userDao.updateOnlineStatus(userId, isOnline)

        // Update in local state
        // Online clears lastSeen. Offline stamps the local time this update is handled.
        val info = if (isOnline) {
            OnlineStatusInfo(isOnline = true, lastSeen = null)
        } else {
            val lastSeen = Clock.System.now()
            lastSeenTimes[userId] = lastSeen
            OnlineStatusInfo(isOnline = false, lastSeen = lastSeen)
        }
        _onlineStatuses.update { it + (userId to info) }
    }

    /**
     * Get the last seen time for a specific user.
     */
    fun getLastSeen(userId: String): Instant? {
        // For an online user the map holds null, so this falls back to the last recorded offline
        // time.
        return _onlineStatuses.value[userId]?.lastSeen ?: lastSeenTimes[userId]
    }

    /**
     * Check if a specific user is online.
     */
    fun isUserOnline(userId: String): Boolean {
        // Unknown users count as offline.
        return _onlineStatuses.value[userId]?.isOnline ?: false
    }

    /**
     * Manually refresh online statuses.
     */
    fun refreshOnlineStatuses() {
        requestOnlineStatuses()
    }

    /**
     * Request online statuses for specific user IDs.
     */
    fun requestStatusesFor(userIds: List<String>) {
        // An empty list returns before any coroutine is launched.
        if (userIds.isEmpty()) return
        scope.launch {
            try {
                userRepository.getOnlineStatuses(userIds).onSuccess { statuses ->
                    statuses.forEach { (userId, isOnline) ->
                        updateUserStatus(userId, isOnline)
                    }
                }
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }
}
