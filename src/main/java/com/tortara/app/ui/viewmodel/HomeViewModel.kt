package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.OutgoingRequestsStore
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val contactRepository: ContactRepository,
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val messageRepository: MessageRepository,
    private val callRepository: CallRepository,
    private val userApi: UserApi,
    private val outgoingRequests: OutgoingRequestsStore,
    private val secureKeyStorage: SecureKeyStorage
) : ViewModel() {

    // Заблокированные контакты хранятся только локально.
    private val _blockedIds = MutableStateFlow(secureKeyStorage.getBlockedLocal())
    val blockedIds: StateFlow<Set<String>> = _blockedIds.asStateFlow()

    /** IDs пользователей, которым отправили запрос, но ещё не ответили. */
    val pendingRequests: StateFlow<Set<String>> = outgoingRequests.pending

    init {
        // При удалённом уничтожении переписки перезагружаем контакты.
        viewModelScope.launch {
            messageRepository.remoteWipes.collect { loadContacts() }
        }
    }

    // Контакты из локальной базы с отметкой о блокировке.
    val users: StateFlow<List<User>> = combine(
        contactRepository.getContacts(),
        _blockedIds
    ) { contacts, blocked ->
        contacts.map { contact ->
            val base = contact.user?.copy(
                displayName = contact.displayName,
                isFavorite = contact.isFavorite
            ) ?: User(id = contact.userId, displayName = contact.displayName, isFavorite = contact.isFavorite)
            base.copy(isBlocked = base.id in blocked)
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList()
    )

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _searchResults = MutableStateFlow<List<User>>(emptyList())
    val searchResults: StateFlow<List<User>> = _searchResults.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private var searchJob: Job? = null

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        loadContacts()
    }

    /** Подгружает чаты и онлайн-статусы контактов с сервера. Ошибки попадают в [error];
     *  запросы выполняются с таймаутом. */
    fun loadContacts() {
        if (_isLoading.value) return
        viewModelScope.launch {
            _isLoading.value = true
            // Подгрузка чатов с сервера — из корутины через repository
            viewModelScope.launch {
                try {
                    // Таймаут, чтобы запрос не завис
                    withTimeout(15_000L) { chatRepository.fetchChats() }
                    // Онлайн-статусы контактов по их ID из локальной базы
                    val contactIds = contactRepository.getContacts().first().mapNotNull { it.user?.id }
                    if (contactIds.isNotEmpty()) {
                        withTimeout(10_000L) { userRepository.getOnlineStatuses(contactIds) }
                    }
                } catch (t: Throwable) {
                    _error.value = t.message
                }
            }
            // Индикатор короткий — UI не ждёт сеть
            delay(700)
            _isLoading.value = false
        }
    }

    fun refreshUsers() {
        loadContacts()
    }

    /** Проверяет, добавлен ли пользователь в контакты */
    suspend fun isContact(userId: String): Boolean = contactRepository.isContact(userId)

    /**
     * Поиск пользователей по никнейму
     */
    fun searchUsers(nickname: String) {
        searchJob?.cancel()
        if (nickname.isBlank()) {
            _searchResults.value = emptyList()
            return
        }

        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                val result = userRepository.searchUsers(nickname.trim())
                result
                    .onSuccess { _searchResults.value = it }
                    .onFailure {
                        _error.value = it.message
                        _searchResults.value = emptyList()
                    }
            } finally {
                _isSearching.value = false
            }
        }
    }

    /**
     * Добавить пользователя в контакты
     */
    fun addToContacts(user: User, displayName: String) {
        viewModelScope.launch {
            val result = contactRepository.addContactFromUser(user, displayName)
            result
                .onSuccess {
                    _searchResults.value = emptyList()
                }
                .onFailure { _error.value = it.message }
        }
    }

    /**
     * Отправляет запрос на добавление контакта
     */
    fun sendContactRequest(userId: String, onSent: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val sent = runCatching { messageRepository.sendContactRequest(userId) }.getOrDefault(false)
            if (sent) outgoingRequests.markPending(userId)
            onSent(sent)
        }
    }

    /**
     * Переключает признак «избранное».
     */
    fun toggleFavorite(userId: String) {
        viewModelScope.launch {
            contactRepository.toggleFavorite(userId)
                .onFailure { _error.value = it.message }
        }
    }

    /**
     * Удаляет контакт.
     */
    fun removeContact(userId: String) {
        viewModelScope.launch {
            contactRepository.removeContact(userId)
                .onFailure { _error.value = it.message }
        }
    }

    /**
     * Жалоба на контакт — отправляется на сервер.
     * При ошибке вызывается onResult(false).
     */
    fun reportContact(userId: String, reason: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val sent = runCatching { userRepository.reportUser(userId, reason, null).isSuccess }.getOrDefault(false)
            onResult(sent)
        }
    }

    /**
     * Добавляет пользователя в список заблокированных локально на устройстве.
     * Контакт остаётся в списке с отметкой о блокировке. Отправляет уведомление о блокировке.
     */
    fun blockContact(userId: String, blockedNotice: String) {
        viewModelScope.launch {
            // Отправляем уведомление о блокировке
            runCatching { messageRepository.sendBlockNotice(userId, blockedNotice) }
            // Добавляем в локальный список
            secureKeyStorage.addBlockedLocal(userId)
            _blockedIds.value = secureKeyStorage.getBlockedLocal()
            loadContacts()
        }
    }

    /**
     * Убирает пользователя из списка заблокированных локально.
     */
    fun unblockContact(userId: String) {
        viewModelScope.launch {
            secureKeyStorage.removeBlockedLocal(userId)
            _blockedIds.value = secureKeyStorage.getBlockedLocal()
            loadContacts()
        }
    }

    /**
     * Уничтожение чата с контактом.
     * [forEveryone] — уничтожить и у собеседника.
     * Если уничтожение у собеседника не удалось — локальные данные не трогаются, вызывается onResult(false).
     */
    fun wipeContact(
        userId: String,
        forEveryone: Boolean,
        onResult: (Boolean) -> Unit = {}
    ) {
        viewModelScope.launch {
            // 1) Уничтожаем переписку (у собеседника — если выбрано)
            val acked = runCatching {
                messageRepository.wipeConversation(userId, "", forEveryone).isSuccess
            }.getOrDefault(false)
            // Если уничтожение у собеседника не подтверждено — не трогаем локальную историю и контакт
            if (forEveryone && !acked) {
                onResult(false)
                return@launch
            }
            // 2) Удаляем историю звонков с этим контактом
            runCatching { callRepository.deleteCallsForUser(userId) }
            // 3) Удаляем контакт у себя
            runCatching { contactRepository.removeContact(userId) }
            loadContacts()
            onResult(true)
        }
    }

    fun clearSearch() {
        _searchResults.value = emptyList()
    }

    fun clearError() {
        _error.value = null
    }
}
