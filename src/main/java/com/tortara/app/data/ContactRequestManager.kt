/*
 * Turns incoming contact requests from WebSocket events into a pending list that the UI can
 * observe, and lets the user accept or decline each one. When a peer accepts one of our requests,
 * the peer is saved as a contact, a chat is opened and the nickname is emitted on accepted.
 * Nickname lookup, notifications and repository writes all run in a private IO scope. The
 * requestId links each list entry to a later respond call.
 */
package com.tortara.app.data

import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.data.remote.websocket.WebSocketEvent
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.service.NotificationHelper
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Singleton
class ContactRequestManager @Inject constructor(
    private val webSocketClient: WebSocketClient,
    private val userApi: UserApi,
    private val notificationHelper: NotificationHelper,
    private val outgoingRequests: OutgoingRequestsStore,
    private val contactRepository: ContactRepository,
    private val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val messageRepository: MessageRepository,
) {
    data class Pending(val requestId: String, val fromId: String, val displayName: String)

    /**
     * SupervisorJob keeps the event collector alive when one launched child coroutine fails.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val _pending = MutableStateFlow<List<Pending>>(emptyList())
    val pending: StateFlow<List<Pending>> = _pending.asStateFlow()

    /**
     * The buffer lets tryEmit succeed without suspending for up to 8 values that slow collectors
     * have not yet taken.
     */
    private val _accepted = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val accepted: SharedFlow<String> = _accepted.asSharedFlow()

    init {
        scope.launch {
            webSocketClient.events.collect { event ->
                when (event) {
                    is WebSocketEvent.ContactRequest -> {
                        // Requests from senders blocked locally never reach the pending list.
                        if (!secureKeyStorage.isBlockedLocal(event.fromId)) {
                            addPending(event.requestId, event.fromId)
                        }
                    }
                    is WebSocketEvent.ContactRequestAccepted -> {
                        outgoingRequests.clearPending(event.byId)
                        // A nested launch keeps the nickname lookup and repository calls from
                        // holding up the event collector.
                        scope.launch {
                            // A blank or missing stored nickname falls back to the first 8
                            // characters of the id, so "abcdef123456" shows as "abcdef12".
                            val nick = messageRepository.contactReqNick(event.byId)
                                ?.takeIf { it.isNotBlank() }
                                ?: event.byId.take(8)
                            // A failed addContact is swallowed and the chat is still created;
                            // accepted only emits once a chat id is obtained.
                            runCatching { contactRepository.addContact(event.byId, nick) }
                            chatRepository.getOrCreateChat(event.byId).getOrNull()?.id?.let {
                                _accepted.tryEmit(nick)
                            }
                        }
                    }
                    is WebSocketEvent.Connected -> refresh()
                    else -> Unit
                }
            }
        }
    }

    private fun addPending(requestId: String, fromId: String) {
        // Events with a blank id are ignored.
        if (requestId.isBlank() || fromId.isBlank()) return
        // Shown until the stored nickname has been looked up
        val placeholder = fromId.take(8)
        var added = false
        // An entry with the same requestId leaves the list unchanged, so a resent request shows
        // and notifies only once.
        _pending.update { list ->
            if (list.any { it.requestId == requestId }) list
            else {
                added = true
                list + Pending(requestId, fromId, placeholder)
            }
        }
        if (!added) return
        // The entry appears at once with the placeholder name, and this coroutine fills in the
        // real name afterwards.
        scope.launch {
            val nick = messageRepository.contactReqNick(fromId)?.takeIf { it.isNotBlank() } ?: placeholder
            // If respond has already removed the entry, the map matches nothing and the list stays
            // as it is.
            _pending.update { list ->
                list.map { if (it.requestId == requestId) it.copy(displayName = nick) else it }
            }
            // A failed notification is swallowed so that it cannot cancel anything else.
            runCatching { notificationHelper.showContactRequestNotification(fromId, nick) }
        }
    }

    fun refresh() = Unit

    fun respond(
        requestId: String,
        accept: Boolean,
        onAccepted: (String) -> Unit = {},
        onFailed: () -> Unit = {},
    ) {
        scope.launch {
            // An unknown requestId returns without calling either callback.
            val item = _pending.value.firstOrNull { it.requestId == requestId } ?: return@launch
            // A decline only drops the entry locally and sends nothing to the peer.
            if (!accept) {
                _pending.update { list -> list.filterNot { it.requestId == requestId } }
                return@launch
            }
            // A thrown send counts as false, and the entry stays listed so that the user can
            // retry.
            val sent = runCatching { messageRepository.sendContactAccept(item.fromId) }
                .getOrDefault(false)
            if (!sent) {
                withContext(kotlinx.coroutines.Dispatchers.Main) { onFailed() }
                return@launch
            }
            // The entry is removed only after the accept has been sent.
            _pending.update { list -> list.filterNot { it.requestId == requestId } }
            runCatching { contactRepository.addContact(item.fromId, item.displayName) }
            // onAccepted receives the chat id; if the chat cannot be resolved, neither callback is
            // called.
            chatRepository.getOrCreateChat(item.fromId).getOrNull()?.id?.let { chatId ->
                withContext(kotlinx.coroutines.Dispatchers.Main) { onAccepted(chatId) }
            }
        }
    }
}
