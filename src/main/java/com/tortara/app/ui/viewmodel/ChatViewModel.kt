/*
 * Drives one chat screen, direct or group, by holding its messages and screen state in state flows
 * that the UI observes and by routing user actions to the message, chat, user and group
 * repositories. loadChat stores chatId and userId first, and most later actions read them; a
 * chatId starting with "grp:" sends loading, sending, deleting, reporting and downloading through
 * the group repository instead. Incoming messages, read receipts, deletions, timer, profile and
 * typing events are collected from construction on and handed to collector objects that receive
 * this view model. Media is cached by message id under the app cache's media folder. While it is
 * being fetched its id sits in downloadingMessages, once stored it is tracked in downloadedFiles,
 * and it is purged whenever its message is deleted or expires. Disappearing timers are stored per
 * chatId in private preferences and enforced locally by a periodic ticker.
 */
package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import playback.AudioPlayerImpl
import playback.MediaFileStore
import app.media.ImageDownscaler
import app.media.MediaTools
import app.media.StringProvider
import com.tortara.app.data.AppSettings
import app.tor.TorManager
import app.tor.TorStatus
import com.tortara.app.R
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.PeerKeyChangedException
import com.tortara.app.domain.model.SendMessageRequest
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime

/**
 * Hilt builds it with its repositories, media helpers and the application context. The internal
 * members can be reached from the collector and action classes in the same module that are given
 * this view model.
 */
@OptIn(ExperimentalTime::class)
@HiltViewModel
class ChatViewModel
@Inject
constructor(
    internal val messageRepository: MessageRepository,
    internal val userRepository: UserRepository,
    internal val chatRepository: ChatRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val audioRecorder: MediaFileStore,
    private val audioPlayer: AudioPlayerImpl,
    internal val imageCompressor: ImageDownscaler,
    internal val videoMetadataStripper: MediaTools,
    private val appSettings: AppSettings,
    internal val torManager: TorManager,
    internal val groupRepository: GroupRepositoryImpl,
    @ApplicationContext private val appContext: Context,
    internal val strings: StringProvider,
) : ViewModel() {

    // ── Typing indicator ─────────────────────────────────────────────────────
    internal var typingClearJob: Job? = null
    // Time of the last typing signal sent, taken from SystemClock.elapsedRealtime so wall-clock
    // changes do not affect it. sendTypingStatus uses it with lastTypingSent to throttle.
    private var lastTypingSentAt = 0L
    // Value of the last typing signal sent; a repeated false is always dropped by
    // sendTypingStatus.
    private var lastTypingSent = false
    internal var lastGroupReadAckMs = 0L

    // Connecting, bootstrapping and the start-up states count as connecting. The 5000 ms in WhileSubscribed keeps
    // the Tor state collection alive briefly after the last observer leaves, so a quick
    // re-subscribe does not restart it.
    val torConnecting: StateFlow<Boolean> =
        torManager.torStateFlow
            .map { state ->
                state is TorStatus.Connecting ||
                state is TorStatus.Bootstrapping ||
                state is TorStatus.Starting || state is TorStatus.Installing
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), initialValue = false)

    // Presence polling coroutine of the current direct chat. loadChat cancels it before starting a
    // new one, so at most one poll runs.
    private var presenceJob: Job? = null

    /** Lazily created preferences for disappearing-message timers. */
    internal val timerPrefs: android.content.SharedPreferences by lazy { appContext.getSharedPreferences("typex_chat_timers", android.content.Context.MODE_PRIVATE) }
    // Disappearing-message timer in seconds for the current chat. A value of 0 or less turns
    // expiry off in both cleanupExpired and restartDisappearingTicker.
    internal val _disappearingSeconds = MutableStateFlow(0L)
    val disappearingSeconds: StateFlow<Long> = _disappearingSeconds.asStateFlow()
    // Messages shown on screen, re-sorted with sortedForDisplay wherever new items are merged in.
    // Deletions filter it before the repository call, so the UI updates at once.
    internal val _messages = MutableStateFlow<List<DecryptedMessage>>(emptyList())
    val messages: StateFlow<List<DecryptedMessage>> = _messages.asStateFlow()
    internal val _otherUser = MutableStateFlow<User?>(null)
    val otherUser: StateFlow<User?> = _otherUser.asStateFlow()
    internal val _chat = MutableStateFlow<Chat?>(null)
    val chat: StateFlow<Chat?> = _chat.asStateFlow()

    // Group chat members
    internal val _groupMembers = MutableStateFlow<List<User>>(emptyList())
    val groupMembers: StateFlow<List<User>> = _groupMembers.asStateFlow()

    // True while the other user is typing in this chat
    internal val _isTyping = MutableStateFlow(false)
    val isTyping: StateFlow<Boolean> = _isTyping.asStateFlow()

    // True when the peer's key changed.
    private val _peerKeyChangedWarning = MutableStateFlow(false)
    val peerKeyChangedWarning: StateFlow<Boolean> = _peerKeyChangedWarning.asStateFlow()

    //  Loading / error                                                      //

    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    // Id of the signed-in user from secure storage, or empty when none is stored. It tells the
    // local user apart from the peer in chat participants and chat ids.
    internal val _currentUserId = MutableStateFlow("")
    val currentUserId: StateFlow<String> = _currentUserId.asStateFlow()

    // ── Admin-only send gating ───────────────────────────────────────────────

    /**
     * True when the current user is an admin of the current group.
     */
    internal val _isGroupAdmin = MutableStateFlow(false)
    val isGroupAdmin: StateFlow<Boolean> = _isGroupAdmin.asStateFlow()

    //  Reply / Edit state                                                   //

    // Message the user is replying to.
    private val _replyingTo = MutableStateFlow<DecryptedMessage?>(null)
    val replyingTo: StateFlow<DecryptedMessage?> = _replyingTo.asStateFlow()

    // Message the user is editing.
    private val _editingMessage = MutableStateFlow<DecryptedMessage?>(null)
    val editingMessage: StateFlow<DecryptedMessage?> = _editingMessage.asStateFlow()

    //  Audio                                                                //

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()
    val playerState = audioPlayer.playerState
    // Recording started by startRecording; stopRecording sends it, cancelRecording deletes it, and
    // both reset this to null.
    private var currentRecordingFile: File? = null

    //  Chat session                                                          //

    internal var chatId: String = ""
    // Peer user id of a direct chat, set by loadChat. It may later be filled in from the chat's
    // participants, or recovered from chatId when sending.
    internal var userId: String = ""

    // Ids of messages whose media is being fetched. downloadFileForDisplay will not start a second
    // download for an id already here, and every download path removes the id again.
    private val _downloadingMessages = MutableStateFlow<Set<String>>(emptySet())
    val downloadingMessages: StateFlow<Set<String>> = _downloadingMessages.asStateFlow()
    // The group upload in sendLocalFile raises this together with uploadFileName and resets both
    // whether or not the upload failed.
    internal val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading.asStateFlow()
    internal val _uploadFileName = MutableStateFlow<String?>(null)
    val uploadFileName: StateFlow<String?> = _uploadFileName.asStateFlow()
    // Localized error text for the UI; clearError resets it to null.
    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Collect repository events for the lifetime of the view model.
    init {
        // Read once at construction. loadGroupChat re-reads it, and loadChat and sendMessage fall
        // back to secure storage when it is blank.
        _currentUserId.value = secureKeyStorage.getUserId() ?: ""
        // Each repository stream gets its own coroutine in viewModelScope, so all six stop
        // together when the view model is cleared. MessageCollector also receives the collecting
        // coroutine's scope.
        viewModelScope.launch {
            messageRepository.incomingMessages.collect(MessageCollector(this@ChatViewModel, this))
        }
        viewModelScope.launch {
            messageRepository.readReceipts.collect(ReadReceiptCollector(this@ChatViewModel))
        }
        viewModelScope.launch {
            messageRepository.remoteDeletions.collect(DeletedMessageCollector(this@ChatViewModel))
        }
        viewModelScope.launch {
            messageRepository.timerUpdates.collect(DisappearingTimerCollector(this@ChatViewModel))
        }
        viewModelScope.launch {
            // A profile update carries the sender's id; the other user is reloaded from the cache.
            messageRepository.profileUpdates.collect(OtherUserCollector(this@ChatViewModel))
        }
        viewModelScope.launch {
            // Typing events from other users are ignored.
            messageRepository.typingStatus.collect(TypingCollector(this@ChatViewModel))
        }
    }

    // Maps a message id to the cached file holding its media. downloadFileForDisplay fills it,
    // openFile and saveFileToDevice read it, and purgeCachedMediaFor drops entries.
    private val _downloadedFiles = MutableStateFlow<Map<String, File>>(emptyMap())
    val downloadedFiles: StateFlow<Map<String, File>> = _downloadedFiles.asStateFlow()
    // Text result of a group operation for the UI; clearGroupOperationResult resets it to null.
    private val _groupOperationResult = MutableStateFlow<String?>(null)
    val groupOperationResult: StateFlow<String?> = _groupOperationResult.asStateFlow()

    fun setCurrentChatId(chatId: String, otherUserId: String) {
    }

    fun setOtherUserById(userId: String) {
    }

    //  Text messages                                                        //

    // Last content that was blocked from sending
    internal var lastBlockedContent: String? = null



    private companion object {
        // How often to refresh presence
        const val PRESENCE_REFRESH_MS = 15_000L

    }

    //  Search                                                                //

    @OptIn(ExperimentalCoroutinesApi::class)
    fun searchMessages(query: String): StateFlow<List<DecryptedMessage>> {
        // A blank query gets a fresh flow that stays empty and never reaches the repository. Each
        // non-blank call builds a new shared flow for the current chatId, which is kept for 5 s
        // after its last subscriber leaves.
        if (query.isBlank()) return MutableStateFlow(emptyList())
        return messageRepository.searchReceivedMessage(query, chatId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    }

    //  Disappearing messages                                                //

    private var disappearingTickJob: Job? = null

    /**
     * Removes messages older than the disappearing-message timer, purges their cached media
     * and deletes them in the background.
     */
    internal fun cleanupExpired() {
        val secs = _disappearingSeconds.value
        if (secs <= 0L) return
        // Expiry here applies the chat-wide timer to each message's timestamp. Example: a 60 s
        // timer at 12:00:00 gives a cutoff of 11:59:00, so a message stamped 11:58:59 is removed,
        // its media purged and its deletion queued.
        val cutoff = Clock.System.now().minus(secs.seconds)
        val expired = _messages.value.filter { it.timestamp < cutoff }
        if (expired.isEmpty()) return
        _messages.value = _messages.value.filter { it.timestamp >= cutoff }
        expired.forEach { purgeCachedMediaFor(it.id) }
        // Repository deletes run after the list has already been updated. Each delete is wrapped
        // on its own, so one failure does not skip the rest.
        viewModelScope.launch {
            expired.forEach { message ->
                runCatching { messageRepository.deleteMessage(message.id) }
            }
        }
    }

    //  Media cache and group chats                                          //

    private fun downloadAndPlay(context: Context, message: DecryptedMessage) {
        // A voice message without a file id cannot be fetched and is ignored.
        val fileId = message.fileId ?: return
        viewModelScope.launch {
            // The id stays in downloadingMessages until the write finishes or fails, so the UI can
            // show progress.
            _downloadingMessages.value = _downloadingMessages.value + message.id
            val result = messageRepository.downloadFile(fileId)
            // Only the first component of a successful download result, the bytes, is used. A
            // failed download goes straight to clearing the flag.
            result.getOrNull()?.let { (data) ->
                try {
                    val file = getCachedAudioFile(context, message.id)
                    file.outputStream().buffered().use { it.write(data) }
                    _downloadingMessages.value = _downloadingMessages.value - message.id
                    // The flag is cleared before playback and the coroutine returns, so the clear
                    // after this block does not run a second time.
                    audioPlayer.play(file, message.id)
                    return@launch
                } catch (e: Exception) {
                    // A partly written file is removed so that a later playAudio does not find it
                    // in the cache and try to play it.
                    runCatching { getCachedAudioFile(context, message.id).delete() }
                    // Falls through to clear the downloading flag below.
                }
            }
            _downloadingMessages.value = _downloadingMessages.value - message.id
        }
    }

    // Voice notes live at media/voice_<messageId>.m4a, and purgeCachedMediaFor matches this exact
    // name.
    private fun getCachedAudioFile(context: Context, messageId: String): File =
        File(mediaCacheDir(context), "voice_$messageId.m4a")

    // Attachments live at media/file_<messageId><ext>. The extension is chosen by type, and for
    // other types it is taken from the original file name.
    private fun getCachedFile(context: Context, message: DecryptedMessage): File {
        val ext = when (message.type) {
            MessageType.IMAGE -> ".jpg"
            MessageType.VIDEO -> ".mp4"
            MessageType.AUDIO -> ".m4a"
            else -> getExtFromFileName(message.fileName)
        }
        return File(mediaCacheDir(context), "file_${message.id}$ext")
    }

    // Example: "report.pdf" gives ".pdf", while "README" or a null name gives an empty extension.
    private fun getExtFromFileName(fileName: String?): String =
        fileName?.substringAfterLast('.', "")?.let { if (it.isNotEmpty()) ".$it" else "" } ?: ""

    // Strips the group prefix, so "grp:abc" gives "abc"; a chatId without the prefix is returned
    // unchanged.
    internal fun getGroupGid(): String {
        val id = chatId
        return id.removePrefix("grp:")
    }

    // Uses the same type-to-extension mapping as getCachedFile, but other types get no extension
    // instead of one taken from the file name.
    internal fun guessExtensionFor(message: DecryptedMessage): String = when (message.type) {
        MessageType.IMAGE -> ".jpg"
        MessageType.VIDEO -> ".mp4"
        MessageType.AUDIO -> ".m4a"
        else -> ""
    }

    /**
     * Empty when no chat is loaded, so isGroupChat() is then false.
     */
    internal fun isGroupChat(): Boolean = chatId.startsWith("grp:")

    // Group path of loadChat. It clears loading at once and starts five coroutines: one clears the
    // unread count, one refreshes the profile, and three follow the group header, the admin state
    // and the messages until the view model is cleared. It does not restore disappearingSeconds or
    // start the ticker; the message filter below reads the timer itself.
    private fun loadGroupChat() {
        val groupId = getGroupGid()

        _isLoading.value = false
        // Refreshed here because the group path returns before the rest of loadChat.
        _currentUserId.value = secureKeyStorage.getUserId() ?: ""

        // Clear unread count; failures are ignored.
        viewModelScope.launch { runCatching { chatRepository.clearUnreadCount("grp:$groupId") } }

        // Refresh the group profile from the server; failures are ignored.
        viewModelScope.launch { runCatching { groupRepository.refreshMyProfile(groupId) } }

        // Chat header follows the local group as a chat.
        viewModelScope.launch {
            groupRepository.observeGroupAsChat(groupId).collect(GroupChatCollector(this@ChatViewModel))
        }

        viewModelScope.launch {
            groupRepository.observeGroup(groupId).collect(GroupAdminCollector(this@ChatViewModel))
        }

        // Group messages -> UI, with disappear-timer filtering.
        viewModelScope.launch {
            groupRepository.observeMessagesAsDecrypted(groupId).collect { list ->
                val effectiveTtl = timerPrefs.getLong(chatId, 0L) * 1000L
                // The timer is read from preferences on each emission, so a changed value applies
                // to the next list. Adding 500 ms to now hides a message about half a second
                // before its window ends. Example: a 60 s timer at now = 1,000,000 ms gives
                // nowFlag 1,000,500, so only messages stamped after 940,500 are kept.
                val nowFlag = System.currentTimeMillis() + 500
                val visible = if (effectiveTtl > 0) {
                    list.filter { msg -> msg.timestampEpochMs > nowFlag - effectiveTtl }
                } else list
                // Each emission builds a fresh GroupMessagesCollector with this collecting scope
                // and the group id, and hands it the filtered list.
                GroupMessagesCollector(this@ChatViewModel, this, groupId).emit(visible)
                // Mark incoming group messages as delivered on every emission.
                launch { runCatching { groupRepository.groupMessagesMarkDelivered(groupId) } }
            }
        }
    }

    // Shortens a value to its first four characters plus an ellipsis. Example: "abcdef12" gives
    // "abcd…", while null or empty gives "∅".
    internal fun mask(s: String?): String =
        if (s.isNullOrEmpty()) "\u2205" else s.take(4) + "\u2026"

    // Creates the media folder under the app cache on every call, so callers can write into it
    // without checking; the result of mkdirs is ignored.
    private fun mediaCacheDir(context: Context): File {
        val dir = File(context.cacheDir, "media")
        dir.mkdirs()
        return dir
    }

    //  Local files, deletion, recording                                     //

    private var recordingSeconds = 0

    /**
     * Deletes the locally cached media files of a message (voice note or
     * attachment) and forgets its downloaded path.
     */
    internal fun purgeCachedMediaFor(messageId: String) {
        // Failures while listing or deleting are swallowed. A null listing deletes nothing, and
        // the map entry is dropped even when a file could not be deleted.
        runCatching {
            mediaCacheDir(appContext).listFiles()
                ?.filter { it.name == "voice_$messageId.m4a" || it.name.startsWith("file_$messageId") }
                ?.forEach { runCatching { it.delete() } }
        }
        _downloadedFiles.value = _downloadedFiles.value - messageId
    }

    // ── Disappearing messages ────────────────────────────────────────
    // Expiry is handled locally by a periodic ticker.
    internal fun restartDisappearingTicker() {
        // The old ticker is always cancelled first. Turning the timer off therefore stops local
        // expiry, and changing it never leaves two tickers running.
        disappearingTickJob?.cancel()
        val secs = _disappearingSeconds.value
        if (secs <= 0L) return
        // Tick ~12x per TTL window, but never faster than every 5s and
        // never slower than once a minute.
        val intervalMs = (secs * 1000L / 12).coerceIn(5_000L, 60_000L)
        // Interval examples: a 30 s timer gives 2,500 ms, raised to 5,000; 300 s gives 25,000; one
        // hour gives 300,000, capped at 60,000.
        disappearingTickJob = viewModelScope.launch {
            while (isActive) {
                delay(intervalMs)
                val nowMs = System.currentTimeMillis()
                // Unlike cleanupExpired, this uses each message's own disappearingSeconds and
                // epoch-millisecond timestamp rather than the chat timer. Example: with ds = 10, a
                // message 12,000 ms old is dropped.
                val kept = _messages.value.filter { msg ->
                    val ds = msg.disappearingSeconds
                    // Keep anything without a resolved window, or still inside it.
                    ds <= 0 || nowMs - msg.timestampEpochMs < ds * 1000L
                }
                // The list is rewritten only when something expired, so a tick with no expiries
                // emits nothing new.
                if (kept.size != _messages.value.size) {
                    // Purge cached media for every message that just expired.
                    _messages.value.forEach { msg ->
                        val ds = msg.disappearingSeconds
                        // This is the exact complement of the keep test above, using the same
                        // nowMs, so exactly the dropped messages lose their cached media.
                        if (ds > 0 && nowMs - msg.timestampEpochMs >= ds * 1000L) {
                            purgeCachedMediaFor(msg.id)
                        }
                    }
                    _messages.value = kept
                }
            }
        }
    }

    // In groups the file is uploaded here with the upload flags raised, and any failure shows a
    // generic send-failed error. Direct chats hand the file to SendLocalFileAction, which is
    // invoked as a function with this view model.
    internal fun sendLocalFile(file: File, type: MessageType) {
        if (isGroupChat()) {
            viewModelScope.launch {
                _isUploading.value = true
                _uploadFileName.value = file.name
                runCatching {
                    groupRepository.sendFile(getGroupGid(), file.absolutePath, type)
                }.onFailure {
                    _errorMessage.value = strings.getString(R.string.msg_send_failed)
                }
                // These resets run after either outcome, because runCatching keeps a failure from
                // skipping them.
                _isUploading.value = false
                _uploadFileName.value = null
            }
            return
        }
        viewModelScope.launch {
            SendLocalFileAction(file, type, this@ChatViewModel)()
        }
    }

    // Orders newest first, with equal timestamps ordered by id descending. distinctBy keeps the
    // first occurrence, so an item placed at the front of the input wins over an older copy with
    // the same id.
    internal fun sortedForDisplay(messages: List<DecryptedMessage>): List<DecryptedMessage> {
        return messages
            .distinctBy { it.id }
            .sortedWith(
                compareByDescending<DecryptedMessage> { it.timestamp }
                    .thenByDescending { it.id }
            )
    }

    // Accepts the peer's changed key for userId, clears the warning and resends the blocked text,
    // if any. sendMessage launches its own coroutine, so the resend can end in the warning again.
    fun acceptNewPeerKeyAndResend() {
        viewModelScope.launch {
            messageRepository.acceptPeerKeyChange(userId)
            _peerKeyChangedWarning.value = false
            lastBlockedContent?.let { sendMessage(it) }
            lastBlockedContent = null
        }
    }

    // Stops the recorder, clears the flag and deletes the partial file; any exception is
    // swallowed.
    fun cancelRecording() {
        try {
            audioRecorder.cancel()
            _isRecording.value = false
            currentRecordingFile?.delete()
            currentRecordingFile = null
        } catch (e: Exception) {
        }
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun clearGroupOperationResult() {
        _groupOperationResult.value = null
    }

    // The message leaves the screen and its media is purged before the repository call. Groups
    // delete by group id, while direct chats also pass the peer and chat ids.
    fun deleteForEveryone(messageId: String) {
        viewModelScope.launch {
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            if (isGroupChat()) {
                groupRepository.deleteForEveryone(getGroupGid(), messageId)
            } else {
                messageRepository.deleteForEveryone(messageId, userId, chatId)
            }
        }
    }

    // Removes the message for this user only: groups go through the group repository, and direct
    // chats delete from local storage.
    fun deleteForMe(messageId: String) {
        viewModelScope.launch {
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            if (isGroupChat()) {
                groupRepository.deleteForMe(getGroupGid(), messageId)
            } else {
                messageRepository.deleteMessageLocal(messageId)
            }
        }
    }

    // Has no group branch, so the message repository handles the deletion in every chat type.
    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            _messages.value = _messages.value.filter { it.id != messageId }
            purgeCachedMediaFor(messageId)
            messageRepository.deleteMessage(messageId)
        }
    }

    // Ids are deduplicated first, so a repeated id is processed once, and an empty selection
    // launches nothing.
    fun deleteSelectedForEveryone(ids: Collection<String>) {
        if (ids.isEmpty()) return
        val set = ids.toSet()
        viewModelScope.launch {
            // Optimistic local hide — UI clears instantly.
            _messages.value = _messages.value.filterNot { it.id in set }
            for (id in set) {
                purgeCachedMediaFor(id)
                // A failed delete must not stop the remaining ones.
                if (isGroupChat()) runCatching { groupRepository.deleteForEveryone(getGroupGid(), id) }
                else runCatching { messageRepository.deleteForEveryone(id, userId, chatId) }
            }
        }
    }

    // Works like deleteSelectedForEveryone, but each id is removed only for this user, with each
    // removal wrapped on its own.
    fun deleteSelectedForMe(ids: Collection<String>) {
        if (ids.isEmpty()) return
        val set = ids.toSet()
        viewModelScope.launch {
            _messages.value = _messages.value.filterNot { it.id in set }
            for (id in set) {
                purgeCachedMediaFor(id)
                if (isGroupChat()) runCatching { groupRepository.deleteForMe(getGroupGid(), id) }
                else runCatching { messageRepository.deleteMessageLocal(id) }
            }
        }
    }

    // Dismissing drops the blocked text, so a later acceptNewPeerKeyAndResend has nothing to
    // resend.
    fun dismissPeerKeyWarning() {
        _peerKeyChangedWarning.value = false
        lastBlockedContent = null
    }

    //  Downloads and forwarding                                             //

    // Auto-download media setting
    val autoDownloadMedia: Boolean
        get() = appSettings.store.getBoolean("auto_download_media", true)

    // Checks run in order: already downloaded, already downloading, then found on disk from an
    // earlier session. Each of these returns without a network call; only after all three is a
    // download started.
    fun downloadFileForDisplay(context: android.content.Context, message: DecryptedMessage) {
        mask(message.id)
        mask(message.fileId)
        Objects.toString(message.type)
        val fileId = message.fileId ?: return
        if (_downloadedFiles.value.containsKey(message.id)) {
            return
        }
        // Предотвращаем множественные загрузки одного файла
        if (_downloadingMessages.value.contains(message.id)) {
            return
        }
        val cachedFile = getCachedFile(context, message)
        // A file already cached on disk is added to downloadedFiles instead of being fetched
        // again.
        if (cachedFile.exists()) {
            _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
            return
        }
        viewModelScope.launch {
            _downloadingMessages.value = _downloadingMessages.value + message.id
            // Waits up to 45 s for the Tor connection. On timeout the id is released and an error
            // string is shown.
            if (!torManager.waitForTor(45000L)) {
                _downloadingMessages.value = _downloadingMessages.value - message.id
                _errorMessage.value = strings.getString(2131755292)
                return@launch
            }
            if (!isGroupChat()) {
                // Direct-chat downloads return a Result. The id leaves downloadingMessages on
                // success, even when the write fails, and also on failure.
                messageRepository.downloadFile(fileId)
                    .onSuccess { result ->
                        val fileBytes = result.fileData
                        try {
                            // Writes through an 8 KB buffer. downloadedFiles is updated only after
                            // the write completes, so a failed write leaves the message unmarked.
                            BufferedOutputStream(FileOutputStream(cachedFile), 8192).use { it.write(fileBytes) }
                            _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
                        } catch (e: Exception) {
                            // Файл не удалось сохранить — он просто не будет показан
                        }
                        _downloadingMessages.value = _downloadingMessages.value - message.id
                    }
                    .onFailure {
                        _downloadingMessages.value = _downloadingMessages.value - message.id
                    }
            } else {
                // Group downloads return null on failure instead of a Result. A write error is
                // swallowed by runCatching, and the id is released either way.
                val fileBytes: ByteArray? = groupRepository.downloadGroupFile(fileId)
                if (fileBytes != null) {
                    runCatching {
                        BufferedOutputStream(FileOutputStream(cachedFile), 8192).use { it.write(fileBytes) }
                        _downloadedFiles.value = _downloadedFiles.value + (message.id to cachedFile)
                    }
                }
                _downloadingMessages.value = _downloadingMessages.value - message.id
            }
        }
    }

    // The forwarded copy is added to this screen only when it was sent to the current chat's peer;
    // failures are ignored.
    fun forwardMessage(messageId: String, targetUserId: String) {
        viewModelScope.launch {
            val result = messageRepository.forwardMessage(messageId, targetUserId)
            if (result.isSuccess) {
                val newMsg = result.getOrThrow()
                if (targetUserId == userId) {
                    _messages.value = sortedForDisplay(listOf(newMsg) + _messages.value)
                }
            }
        }
    }

    //  Opening a chat                                                       //

    fun loadChat(chatId: String, userId: String) {
        // Both ids are stored before anything else, since isGroupChat and every coroutine launched
        // below read them.
        this.chatId = chatId
        this.userId = userId

        // Groups take a separate path, so none of the direct-chat steps below run for them.
        if (isGroupChat()) {
            loadGroupChat()
            return
        }
        
        // Restore saved disappearing timer on open
        _disappearingSeconds.value = timerPrefs.getLong(chatId, 0L)
        // Restoring the timer and restarting the ticker lets expiry resume as soon as the chat
        // opens. A chat with no stored value gets 0, and no ticker runs.
        restartDisappearingTicker()

        _isLoading.value = true
        // The start time is passed to loadChatMessages together with both ids.
        val startMs = System.currentTimeMillis()
        mask(chatId)
        mask(userId)
        Objects.toString(java.time.Instant.now())

        viewModelScope.launch {
            loadChatMessages(chatId, startMs, userId)
        }

        // Load the chat and resolve its other user
        if (chatId.isNotEmpty()) viewModelScope.launch {
            // The chat lookup and the unread clearing share this coroutine, so the unread count is
            // cleared after the lookup finishes, whether it succeeded or not.
            chatRepository.getChatById(chatId).onSuccess { chat ->
                _chat.value = chat
                
                // Resolve otherUser from chat if we don't have userId
                if (this@ChatViewModel.userId.isBlank()) {
                    // Simple calculation of other user without a repo call
                    val currentUserId = _currentUserId.value.ifBlank { secureKeyStorage.getUserId() ?: "" }
                    // The participant other than the current user is tried first, then the embedded
                    // otherUser; a blank id counts as none.
                    val resolvedOtherUserId = (listOfNotNull(chat.participant1, chat.participant2).firstOrNull { it != currentUserId }
                                                ?: chat.otherUser?.id)?.takeIf { it.isNotBlank() }
                    
                    // Example: participants "me" and "bob" with current user "me" give "bob". If
                    // both are "me", the embedded otherUser's id is used, and a blank result
                    // leaves userId unset.
                    if (resolvedOtherUserId != null) {
                        // Sends, deletes and typing signals read this field. The presence poll
                        // below checks the userId parameter, which here is still blank.
                        this@ChatViewModel.userId = resolvedOtherUserId
                        // Resolve the user from cache, then refresh
                        val cached = userRepository.getCachedUserById(resolvedOtherUserId)
                        if (cached != null) _otherUser.value = cached
                        // Refresh, capped at 8s
                        kotlinx.coroutines.withTimeoutOrNull(8_000L) {
                            loadChatOtherUser(resolvedOtherUserId)
                        }
                        
                        // In anonymous mode, send a profile card to the peer.
                        if (secureKeyStorage.isAnonymousMode()) {
                            runCatching {
                                messageRepository.sendProfileCard(resolvedOtherUserId, chatId)
                            }
                        }
                    }
                }
            }

            // Clear unread count for this chat
            chatRepository.clearUnreadCount(chatId)
        }

        // Fetch user details from cache first, then refresh in the background
        if (userId != "group" && userId.isNotEmpty()) {
            // Runs only for a known direct peer. "group" and an empty id are skipped here, by the
            // presence poll and by the profile card.
            viewModelScope.launch {
                // Use cached user immediately
                val cachedUser = userRepository.getCachedUserById(userId)
                if (cachedUser != null) _otherUser.value = cachedUser
                // Refresh, capped at 8s
                kotlinx.coroutines.withTimeout(8_000L) {
                    loadChatUser(userId)
                }
            }
        }

        // Cancellable presence poll  - cancel previous job on re-entry
        presenceJob?.cancel()
        if (userId != "group" && userId.isNotEmpty()) {
            // Polls every 15 s until the view model is cleared or loadChat runs again. A failed or
            // missing status leaves the user unchanged, and the user is copied only when its
            // online flag actually changed.
            presenceJob = viewModelScope.launch {
                while (isActive) {
                    val isOnline = runCatching {
                        val statuses = userRepository.getOnlineStatuses(listOf(userId)).getOrNull()
                        statuses?.get(userId)
                    }.getOrNull()
                    if (isOnline != null) {
                        val stored = _otherUser.value
                        if (stored != null && stored.isOnline != isOnline) {
                            _otherUser.value = stored.copy(isOnline = isOnline)
                        }
                    }
                    kotlinx.coroutines.delay(15_000L)
                }
            }
        }

        // Anonymous Profile Card  - sends this user's profile card to the other party.
        // Only fires when anonymous mode is on.
        if (secureKeyStorage.isAnonymousMode() && userId != "group" && userId.isNotEmpty()) {
            // Failures are swallowed, and the card is sent on each loadChat call that has a known
            // peer.
            viewModelScope.launch {
                runCatching {
                    messageRepository.sendProfileCard(userId, chatId)
                }
            }
        }

        // Load message history and merge it into the current list
        if (chatId.isNotEmpty() && !chatId.startsWith("new_")) {
            // Skipped for empty and "new_" chat ids. History is merged behind the current list, so
            // a message already shown keeps its version when ids repeat, and isLoading is cleared
            // whether or not the call succeeded.
            viewModelScope.launch {
                messageRepository.getMessageHistory(userId, chatId = chatId).onSuccess { messages ->
                    val merged = _messages.value + messages
                    _messages.value = sortedForDisplay(merged)
                }
                _isLoading.value = false
            }
        }
    }

    //  Chat info, reply and edit, files, pins                               //

    fun loadChatInfo(chatId: String) {
        // Sets chatId but not userId. If the chat cannot be found, the coroutine stops and the
        // previous members stay.
        this.chatId = chatId
        viewModelScope.launch {
            val chat = chatRepository.getChatById(chatId).getOrNull() ?: return@launch
            // Members are published twice: first from cache, or as id-only placeholders, so the
            // list shows at once; then again after each user is fetched, falling back to cache and
            // placeholder.
            _chat.value = chat
            
            // Initial cache hit
            val members = chat.memberIds.map { id ->
                userRepository.getCachedUserById(id) ?: resolveUser(id)
            }
            _groupMembers.value = members
            
            // Fetch fresh
            val fresh = chat.memberIds.map { id ->
                userRepository.getUserById(id).getOrNull() ?: userRepository.getCachedUserById(id) ?: resolveUser(id)
            }
            // Users are fetched one after another, so this second update waits for all of them.
            _groupMembers.value = fresh
        }
    }
    
    /** A member not in the user cache is shown by its id alone. */
    private fun resolveUser(id: String): User = User(id = id)

    // Clears both reply and edit state; sendMessage calls it after a successful send or edit.
    fun onCancelAction() {
        _replyingTo.value = null
        _editingMessage.value = null
    }


    // Reply and edit exclude each other: setting one clears the other.
    fun onReply(message: DecryptedMessage) {
        _replyingTo.value = message
        _editingMessage.value = null
    }

    /** Puts the message text on the clipboard. */
    fun copyMessage(message: DecryptedMessage) {
        // The clip is labelled "message" and holds the plain message content.
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message", message.content))
    }

    fun onEdit(message: DecryptedMessage) {
        _editingMessage.value = message
        _replyingTo.value = null
    }

    /**
     * Resolves a userId to a chat (creates one if needed) and passes it to [onReady].
     */
    fun openChatWith(userId: String, onReady: (chatId: String, displayName: String) -> Unit) {
        // onReady runs in both outcomes; on failure it gets an empty chat id.
        viewModelScope.launch {
            chatRepository.getOrCreateChat(userId).onSuccess { chat ->
                onReady(chat.id, userId)
            }.onFailure {
                // Pass uid as the display name
                onReady("", userId)
            }
        }
    }

    fun openFile(context: android.content.Context, message: DecryptedMessage) {
        // Only files already in downloadedFiles can be opened; for any other message nothing
        // happens.
        val file = _downloadedFiles.value[message.id] ?: return
        try {
            // The authority is <package>.fileprovider. getUriForFile throws when no matching
            // FileProvider path covers the file, and the outer catch then shows the error.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            // The message's own MIME type wins; otherwise a wildcard type is chosen by message
            // type.
            val mimeType = message.mimeType ?: when (message.type) {
                com.tortara.app.domain.model.MessageType.IMAGE    -> "image/*"
                com.tortara.app.domain.model.MessageType.VIDEO    -> "video/*"
                com.tortara.app.domain.model.MessageType.AUDIO    -> "audio/*"
                else -> "*/*"
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                // The read grant lets the receiving app open the content URI. NEW_TASK is needed
                // because the given context may not be an activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            try {
                context.startActivity(intent)
            } catch (notFound: android.content.ActivityNotFoundException) {
                // No activity found for this type — just try to show a chooser
                context.startActivity(
                    Intent.createChooser(intent, "Open with")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        } catch (e: Exception) {
            _errorMessage.value = strings.format(R.string.err_no_app_for_file)
        }
    }
    // The local pin flag changes only after the repository succeeds; on failure the list stays as
    // it was.
    fun pinMessage(messageId: String, isPinned: Boolean) {
        viewModelScope.launch {
            messageRepository.pinMessage(messageId, isPinned).onSuccess {
                _messages.value = _messages.value.map {
                    if (it.id == messageId) it.copy(isPinned = isPinned) else it
                }
            }
        }
    }

    //  Audio playback, reports, resend, saving and sending files            //

    fun playAudio(context: Context, message: DecryptedMessage) {
        // A message counts as playing only when it is the player's current message and isPlaying
        // is set. A paused current message therefore goes through the play branch below.
        val state = playerState.value
        val isCurrentlyPlaying = state.messageId == message.id && state.isPlaying
        if (isCurrentlyPlaying) {
            // Pause current, or resume it if the player is no longer running
            audioPlayer.togglePlayPause()
        } else {
            // Play from the local cache, or download the audio first
            val cachedFile = getCachedAudioFile(context, message.id)
            // A cached voice file is played directly. Otherwise downloadAndPlay fetches it, writes
            // it to the same cache path and plays it.
            if (cachedFile.exists()) {
                audioPlayer.play(cachedFile, message.id)
            } else {
                downloadAndPlay(context, message)
            }
        }
    }

    // Only group messages can be reported. In a direct chat onResult(false) is called without any
    // request, and any throwable from the group call also gives false.
    fun reportMessage(messageId: String, reason: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            if (!isGroupChat()) {
                onResult(false)
                return@launch
            }
            val success = try {
                groupRepository.reportGroupMessage(messageId, reason)
            } catch (_: Throwable) {
                false
            }
            onResult(success)
        }
    }

    // Only direct chats can resend. The temporary entry is replaced by the server's message and
    // the list is re-sorted; on failure an error string is shown.
    fun resendMessage(tempId: String) {
        if (isGroupChat()) return
        viewModelScope.launch {
            val result = messageRepository.resendMessage(tempId)
            result.getOrNull()?.let { serverMessage ->
                _messages.value = sortedForDisplay(
                    _messages.value
                        .map { msg ->
                            if (msg.id == tempId) {
                                serverMessage
                            } else {
                                msg
                            }
                        }
                )
            }
            result.exceptionOrNull()?.let {
                _errorMessage.value = strings.getString(2131755290)
            }
        }
    }

    fun seekAudio(position: Long) {
        audioPlayer.seekTo(position)
    }

    // A message whose file has not been downloaded yet only gets a toast.
    fun saveFileToDevice(context: Context, message: DecryptedMessage) {
        val file = _downloadedFiles.value[message.id]
        if (file == null) {
            Toast.makeText(context, strings.getString(2131755313), Toast.LENGTH_SHORT).show()
            return
        }
        // The MediaStore copy and its success or failure toast run in saveFileToDevice(message,
        // context, file).
        viewModelScope.launch {
            saveFileToDevice(message, context, file)
        }
    }

    /** Compresses or strips the picked file, then sends it (see sendPickedFile). */
    fun sendFile(context: Context, uri: Uri) {
        viewModelScope.launch {
            sendPickedFile(context, uri)
        }
    }

    //  Sending, typing, disappearing timer, recording                       //

    sealed class GroupOperationResult {
        data object Success : GroupOperationResult()
        data class Error(val message: String) : GroupOperationResult()
    }

    // There are three paths: a group send, an edit of an existing message, or a new direct message
    // with an optional reply.
    fun sendMessage(content: String) {
        if (isGroupChat()) {
            viewModelScope.launch {
                // Group sends ignore edit and reply state, and failures show an error;
                // onCancelAction runs either way.
                runCatching { groupRepository.sendMessage(getGroupGid(), content) }
                    .onFailure { _errorMessage.value = strings.getString(R.string.msg_send_failed) }
                onCancelAction()
            }
            return
        }

        viewModelScope.launch {
            val editing = _editingMessage.value
            // An edit updates the shown content and marks it edited only on success; on failure
            // the edit state stays in place.
            if (editing != null) {
                messageRepository.editMessage(editing.id, content)
                    .onSuccess {
                        _messages.value = _messages.value.map { msg ->
                            if (msg.id == editing.id) msg.copy(content = content, isEdited = true) else msg
                        }
                        onCancelAction()
                    }
            } else {
                // Recover a blank recipient id from the chatId: take the first non-blank
                // part that is not the current user.
                if (userId.isBlank() && chatId.contains(":")) {
                    // Example: chatId "alice:bob" with current user "alice" recovers "bob". If
                    // every part is blank or the current user, userId stays blank.
                    val me = _currentUserId.value.takeIf { it.isNotBlank() }
                        ?: secureKeyStorage.userId.orEmpty()
                    chatId.split(":").map { it.trim() }
                        .firstOrNull { it.isNotBlank() && it != me }
                        ?.let { recovered ->
                            userId = recovered
                        }
                }
                // A "new_" or empty chatId is sent as null, and replyToId comes from the current
                // reply target.
                val request = SendMessageRequest(
                    recipientId = userId,
                    content = content,
                    type = MessageType.TEXT,
                    chatId = chatId.takeIf { it.isNotEmpty() && !it.startsWith("new_") },
                    replyToId = _replyingTo.value?.id
                )
                messageRepository.sendMessage(request)
                    .onSuccess { message ->
                        // A reply shows the local user as "You" next to the quoted content.
                        val displayMessage = if (_replyingTo.value != null) {
                            message.copy(
                                senderDisplayName = "You",
                                replyToContent = _replyingTo.value?.content,
                            )
                        } else {
                            message
                        }
                        // The sent message is placed at the front and the list re-sorted; reply
                        // state is cleared only after the send succeeds.
                        _messages.value = sortedForDisplay(listOf(displayMessage) + _messages.value)
                        onCancelAction()
                    }
                    .onFailure { error ->
                        if (error is PeerKeyChangedException) {
                            // A changed peer key keeps the text and raises the warning, so
                            // acceptNewPeerKeyAndResend can send it once the user accepts. The
                            // reply state is left as it was.
                            lastBlockedContent = content
                            _peerKeyChangedWarning.value = true
                        } else {
                            _errorMessage.value = strings.format(R.string.err_failed_send)
                        }
                    }
            }
        }
    }

    fun sendTypingStatus(isTyping: Boolean) {
        // Throttle: skip the signal if it is identical to the last one sent, and
        // re-signal an ongoing typing session at most once every 3 seconds.
        val now = SystemClock.elapsedRealtime()
        // Example: true sent at 0 ms; another true at 1,000 ms is dropped, and one at 3,500 ms is
        // sent. A false after a false is always dropped, while any change of value is sent at
        // once.
        if (isTyping == lastTypingSent && (!isTyping || now - lastTypingSentAt < 3_000)) return
        lastTypingSent = isTyping
        lastTypingSentAt = now
        messageRepository.sendTypingStatus(userId, isTyping)
    }

    // Order matters: the value is stored under chatId, expired messages are removed at once, the
    // ticker restarts with the new interval, and then the peer is told. A value of 0 turns local
    // expiry off.
    fun setDisappearing(seconds: Long) {
        _disappearingSeconds.value = seconds
        val p = timerPrefs
        p.edit().putLong(chatId, seconds).apply()
        cleanupExpired()
        restartDisappearingTicker()
        viewModelScope.launch {
            messageRepository.sendDisappearingTimer(userId, chatId, seconds)
        }
    }

    fun startRecording(context: Context) {
        try {
            // Recordings go to the cache root under a timestamped name, not to the media folder,
            // so purgeCachedMediaFor does not match them.
            val audioFile = File(context.cacheDir, "voice_rec_${System.currentTimeMillis()}.m4a")
            currentRecordingFile = audioFile

            // The flag is raised only after the recorder has started; if start throws, it stays
            // false.
            audioRecorder.start(audioFile)
            _isRecording.value = true
        } catch (e: Exception) {
            _isRecording.value = false
        }
    }

    fun stopRecording() {
        try {
            audioRecorder.stop()
            _isRecording.value = false

            // The recorder is stopped before the file is checked. A missing or empty file is not
            // sent, and the file is not deleted here.
            val file = currentRecordingFile
            if (file != null) {
                // Only a non-empty recording is sent.
                if (file.exists() && file.length() > 0) {
                    sendLocalFile(file, MessageType.AUDIO)
                }
            }
            currentRecordingFile = null
        } catch (e: Exception) {
            _isRecording.value = false
        }
    }
}
