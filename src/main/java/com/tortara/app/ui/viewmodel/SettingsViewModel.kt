package com.tortara.app.ui.viewmodel

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.app.LocaleManager
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.ImageDownscaler
import settings.SettingOption
import settings.ThemeState
import app.tor.TorManager
import com.tortara.app.crypto.KeyBackupManager
import com.tortara.app.crypto.RatchetStorageImpl
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.local.TypexDatabase
import com.tortara.app.domain.repository.AuthRepository
import com.tortara.app.domain.repository.ChatRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import com.tortara.app.service.NotificationHelper
import com.tortara.app.service.TorService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Screen state for the settings screen. Each toggle is a StateFlow seeded from storage at
 * construction, and each setter updates the flow first, then persists the value.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val secureKeyStorage: SecureKeyStorage,
    private val database: TypexDatabase,
    private val torManager: TorManager,
    private val ratchetStorage: RatchetStorageImpl,
    private val chatRepository: ChatRepository,
    private val notificationHelper: NotificationHelper,
    private val userRepository: UserRepository,
    private val messageRepository: MessageRepository,
    private val authRepository: AuthRepository,
    private val imageCompressor: ImageDownscaler,
    private val keyBackupManager: KeyBackupManager,
) : ViewModel() {

    /**
     * The language code lives in a different prefs file ("settings_prefs"), so clearing this one
     * leaves it in place.
     */
    private val prefs = context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)

    // Notifications
    private val _notificationsEnabled = MutableStateFlow(prefs.getBoolean("notifications_enabled", true))
    val notificationsEnabled: StateFlow<Boolean> = _notificationsEnabled.asStateFlow()

    private val _soundEnabled = MutableStateFlow(prefs.getBoolean("sound_enabled", true))
    val soundEnabled: StateFlow<Boolean> = _soundEnabled.asStateFlow()

    private val _vibrationEnabled = MutableStateFlow(prefs.getBoolean("vibration_enabled", true))
    val vibrationEnabled: StateFlow<Boolean> = _vibrationEnabled.asStateFlow()

    // Privacy
    private val _showOnlineStatus = MutableStateFlow(prefs.getBoolean("show_online_status", false))
    val showOnlineStatus: StateFlow<Boolean> = _showOnlineStatus.asStateFlow()

    private val _readReceipts = MutableStateFlow(prefs.getBoolean("read_receipts", false))
    val readReceipts: StateFlow<Boolean> = _readReceipts.asStateFlow()

    private val _sendTypingIndicator = MutableStateFlow(prefs.getBoolean("send_typing_indicator", false))
    val sendTypingIndicator: StateFlow<Boolean> = _sendTypingIndicator.asStateFlow()

    // Calls privacy: when enabled, calls go through TURN relay only (no direct/STUN).
    private val _relayOnlyCalls = MutableStateFlow(prefs.getBoolean("relay_only_calls", true))
    val relayOnlyCalls: StateFlow<Boolean> = _relayOnlyCalls.asStateFlow()

    /**
     * High-quality H.264 video setting.
     */
    private val _hqVideoH264 = MutableStateFlow(prefs.getBoolean("hq_video_h264", true))
    val hqVideoH264: StateFlow<Boolean> = _hqVideoH264.asStateFlow()

    /**
     * Constant-bitrate audio setting for recordings. Defaults on.
     */
    private val _secureAudioCbr = MutableStateFlow(prefs.getBoolean("secure_audio_cbr", true))
    val secureAudioCbr: StateFlow<Boolean> = _secureAudioCbr.asStateFlow()

    // Tor / anonymous transport. The actual transport state is owned by TorManager
    // and read from its StateFlows.
    private val _proxyEnabled = MutableStateFlow(torManager.settings.isTorEnabled())
    /**
     * Seeded from TorManager's own settings (tor_enabled), the value the setter writes.
     */
    val proxyEnabled: StateFlow<Boolean> = _proxyEnabled.asStateFlow()

    val torState = torManager.state
    val torCircuitInfo = torManager.circuitInfo
    val torVersion = torManager.torVersion

    // Media
    private val _autoDownloadMedia = MutableStateFlow(prefs.getBoolean("auto_download_media", true))
    val autoDownloadMedia: StateFlow<Boolean> = _autoDownloadMedia.asStateFlow()

    // Theme — authoritative state lives in ThemeState.
    // _themeMode is kept in sync so existing screens can still observe via SettingsViewModel.
    private val _themeMode = MutableStateFlow(ThemeState.mode.value)
    val themeMode: StateFlow<SettingOption> = _themeMode.asStateFlow()

    // Language — based on the AppCompatDelegate locale list, falling back to the prefs key
    // and then to the system locale.
    private val _selectedLanguage = MutableStateFlow("English")
    /**
     * Placeholder only; init replaces it before anything reads it.
     */
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()

    // Cache
    private val _cacheSize = MutableStateFlow(0L)
    val cacheSize: StateFlow<Long> = _cacheSize.asStateFlow()

    // Anonymous mode — when enabled, profile data is replaced with fake/random values
    private val _anonymousMode = MutableStateFlow(secureKeyStorage.isAnonymousMode())
    val anonymousMode: StateFlow<Boolean> = _anonymousMode.asStateFlow()

    // True while anonymization is in flight.
    private val _anonymizing = MutableStateFlow(false)
    val anonymizing: StateFlow<Boolean> = _anonymizing.asStateFlow()

    init {
        // Infer display language from per-app locale (falls back to system locale).
        val currentLocales = AppCompatDelegate.getApplicationLocales()
        // A non-empty per-app locale list wins. Otherwise the stored code is used, then the system
        // locale, and "en" if nothing is found.
        val lang = if (!currentLocales.isEmpty) {
            currentLocales[0]?.language
                ?: LocaleListCompat.wrap(Resources.getSystem().configuration.locales)[0]?.language
                ?: "en"
        } else {
            // Fallback: prefs
            context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                .getString("language_code", null)
                ?.takeIf { it.isNotBlank() }
                ?: LocaleListCompat.wrap(Resources.getSystem().configuration.locales)[0]?.language
                ?: "en"
        }
        // Only "ru" maps to Русский; every other code, such as "de", is shown as English.
        _selectedLanguage.value = if (lang == "ru") "Русский" else "English"
        // Launches its own coroutine, so cacheSize stays 0 until the directory walk finishes.
        calculateCacheSize()
    }

    // ============ NOTIFICATIONS ============

    fun setNotificationsEnabled(enabled: Boolean) {
        _notificationsEnabled.value = enabled
        // apply() writes asynchronously, so the flow already holds the new value before the write
        // lands.
        prefs.edit().putBoolean("notifications_enabled", enabled).apply()
    }

    fun setSoundEnabled(enabled: Boolean) {
        _soundEnabled.value = enabled
        prefs.edit().putBoolean("sound_enabled", enabled).apply()
        // Notification channels are immutable on Android 8+; rebuild so the
        // change takes effect for incoming messages.
        notificationHelper.refreshChannels()
    }

    fun setVibrationEnabled(enabled: Boolean) {
        _vibrationEnabled.value = enabled
        prefs.edit().putBoolean("vibration_enabled", enabled).apply()
        notificationHelper.refreshChannels()
    }

    // ============ PRIVACY ============

    fun setShowOnlineStatus(enabled: Boolean) {
        _showOnlineStatus.value = enabled
        prefs.edit().putBoolean("show_online_status", enabled).apply()
    }

    fun setReadReceipts(enabled: Boolean) {
        _readReceipts.value = enabled
        prefs.edit().putBoolean("read_receipts", enabled).apply()
    }

    fun setSendTypingIndicator(enabled: Boolean) {
        _sendTypingIndicator.value = enabled
        prefs.edit().putBoolean("send_typing_indicator", enabled).apply()
    }

    fun setRelayOnlyCalls(enabled: Boolean) {
        _relayOnlyCalls.value = enabled
        prefs.edit().putBoolean("relay_only_calls", enabled).apply()
    }

    fun setHqVideoH264(enabled: Boolean) {
        _hqVideoH264.value = enabled
        prefs.edit().putBoolean("hq_video_h264", enabled).apply()
    }

    fun setSecureAudioCbr(enabled: Boolean) {
        _secureAudioCbr.value = enabled
        prefs.edit().putBoolean("secure_audio_cbr", enabled).apply()
    }

    // ============ PROXY / TOR ============

    fun setProxyEnabled(enabled: Boolean) {
        Objects.toString(torManager.state.value)
        _proxyEnabled.value = enabled
        torManager.settings.setTorEnabled(enabled)

        val intent = Intent(context, TorService::class.java).apply {
            // These action strings are what TorService dispatches on.
            action = if (enabled) "com.tortara.app.TOR_START" else "com.tortara.app.TOR_STOP"
        }
        // Starting goes through startForegroundService so the service can promote
        // itself to foreground; stopping is a regular startService().
        if (enabled) context.startForegroundService(intent) else context.startService(intent)
    }

    /**
     * Drop the current Tor circuits and build fresh ones.
     * No-op unless TorManager reports it is ready.
     */
    fun requestNewIdentity() {
        // When Tor is not ready the request is silently dropped and the caller gets no signal.
        if (torManager.isReady()) {
            // Runs in TorManager's scope, so it is not cancelled when this ViewModel is cleared.
            torManager.scope.launch { torManager.signalNewIdentity() }
        }
    }

    // ============ MEDIA ============

    fun setAutoDownloadMedia(enabled: Boolean) {
        _autoDownloadMedia.value = enabled
        prefs.edit().putBoolean("auto_download_media", enabled).apply()
    }

    // ============ THEME ============

    fun setThemeMode(mode: SettingOption) {
        _themeMode.value = mode
        prefs.edit().putString("theme_mode", mode.name).apply()
        // The ThemeState change is what recolours screens; _themeMode only mirrors it.
        ThemeState.mode.value = mode
    }

    // ============ LANGUAGE ============

    /**
     * Apply the chosen UI language via AppCompat per-app locales and mirror it to prefs.
     */
    fun setLanguage(language: String) {
        _selectedLanguage.value = language
        // Inverse of the mapping in init: any label other than "Русский" selects "en".
        val languageCode = if (language == "Русский") "ru" else "en"
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageCode))
        // AppCompat applies it only to AppCompat activities; MainActivity is a FragmentActivity.
        if (Build.VERSION.SDK_INT >= 33) context.getSystemService(LocaleManager::class.java)?.applicationLocales = LocaleList.forLanguageTags(languageCode)
        // Mirror to prefs.
        context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("language_code", languageCode)
            .apply()
    }

    // ============ ANONYMOUS MODE ============

    /**
     * Enable anonymous mode: stash the current profile locally, anonymize it on the
     * server, mark the mode on and broadcast the new profile to contacts.
     */
    fun makeAnonymous(onResult: (Boolean) -> Unit) {
        // Ignores repeat calls while a run is in flight or the mode is already on; onResult is not
        // called in that case.
        if (_anonymousMode.value || _anonymizing.value) return
        viewModelScope.launch {
            _anonymizing.value = true
            val success = try {
                // A missing user id becomes an empty id, and the lookup result may be null, so the
                // snapshot below stores nulls.
                val myId = secureKeyStorage.getUserId() ?: ""

                // 1. Snapshot the current profile locally before it gets anonymized.
                val me = userRepository.getCachedUserById(myId)
                secureKeyStorage.setLocalFirstName(me?.firstName)
                secureKeyStorage.setLocalLastName(me?.lastName)
                secureKeyStorage.setLocalBio(me?.bio)
                // Seed the local avatar from the current avatar, re-encoded when
                // possible and kept as is otherwise.
                val currentAvatar = me?.avatar
                secureKeyStorage.setLocalAvatar(
                    currentAvatar?.let {
                        withContext(Dispatchers.IO) {
                            // If re-encoding returns null, the original avatar string is stored
                            // unchanged.
                            imageCompressor.dataUriEncodeCoroutine(it)
                        } ?: it
                    },
                )

                // 2. Push anonymized values to the server.
                val result = userRepository.anonymizeProfile()
                if (result.isFailure) {
                    // Throwing sends control to the catch below, so a server failure reports false
                    // without flipping the mode flag.
                    throw result.exceptionOrNull() ?: Exception("anonymize failed")
                }

                // 3. Flip the mode flag.
                secureKeyStorage.setAnonymousMode(true)
                _anonymousMode.value = true

                // 4. Refresh the local cached copy of our own user.
                authRepository.getCurrentUser()

                // 5. Broadcast the anonymized profile to all contacts.
                messageRepository.broadcastProfileToContacts()

                true
            } catch (e: Throwable) {
                false
            }
            // The exposed flag turns on once the mode flag has been persisted in step 3.
            if (success) _anonymousMode.value = true
            // Cleared on both success and failure, before the callback, so the UI can retry.
            _anonymizing.value = false
            onResult(success)
        }
    }

    // ============ DATA MANAGEMENT ============

    private fun calculateCacheSize() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null cache directory counts as 0 bytes.
            var size = context.cacheDir?.let { getDirSize(it) } ?: 0L
            context.externalCacheDir?.let { size += getDirSize(it) }
            _cacheSize.value = size
        }
    }

    /**
     * Recursive sum of file lengths. A missing directory, or a listFiles() that returns null,
     * contributes 0.
     */
    private fun getDirSize(dir: File): Long {
        var size = 0L
        if (dir.exists()) {
            dir.listFiles()?.forEach { file ->
                size += if (file.isDirectory) getDirSize(file) else file.length()
            }
        }
        return size
    }

    suspend fun clearCache() {
        withContext(Dispatchers.IO) {
            try {
                // Clear cache directory contents
                context.cacheDir?.let { deleteRecursively(it) }
                context.externalCacheDir?.let { deleteRecursively(it) }
                // Clear image cache
                val coilCacheDir = File(context.cacheDir, "image_cache")
                if (coilCacheDir.exists()) deleteRecursively(coilCacheDir)
                // Clear local message and chat database
                clearChatHistory(context)
                // Reload chats
                runCatching { chatRepository.fetchChats() }
                // Returns before the new size is computed; cacheSize updates later.
                calculateCacheSize()
            } catch (_: Exception) { }
        }
    }

    /**
     * Deletes this device's messages and chats (also the database half of [clearCache]).
     */
    suspend fun clearChatHistory(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                database.messageDao().deleteAllMessages()
                database.chatDao().deleteAllChats()
            } catch (_: Exception) { }
        }
    }

    fun deleteAccount(onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // The server account is deleted first. On failure nothing local is touched.
            val result = userRepository.deleteAccount()
            if (result.isFailure) {
                onError(result.exceptionOrNull()?.message ?: "Failed to delete account")
                return@launch
            }
            // The local wipe runs only after server deletion succeeded. Logout errors are ignored,
            // so onSuccess always follows.
            deleteAllData()
            runCatching { authRepository.logout() }
            onSuccess()
        }
    }

    /**
     * Export a passphrase-protected key backup. Returns null if there are no keys
     * or the export fails.
     */
    fun exportKeyBackup(passphrase: String): String? {
        // No keys and a failed export both give null, so callers cannot tell them apart.
        if (!keyBackupManager.hasKeys()) return null
        return runCatching { keyBackupManager.export(passphrase) }.getOrNull()
    }

    /** True if any E2E key is present on-device (gating for the "Export" button). */
    fun hasKeysToExport(): Boolean = keyBackupManager.hasKeys()

    /**
     * Wipe the local ratchet state.
     */
    suspend fun resetEncryption() {
        withContext(Dispatchers.IO) {
            // Errors from clearing are discarded; the caller cannot tell whether the wipe
            // happened.
            try { ratchetStorage.clearAll() } catch (_: Exception) { }
        }
    }

    /**
     * Complete data deletion - removes all stored data.
     */
    suspend fun deleteAllData() {
        // All steps share one try. The first exception skips every later step; for example, a
        // failing clearAll() leaves the database and ratchet state intact.
        withContext(Dispatchers.IO) {
            try {
                // Clear SharedPreferences
                prefs.edit().clear().apply()

                // Clear encrypted storage
                secureKeyStorage.clearAll()

                // Clear Room database
                database.clearAllTables()

                // Clear file caches
                context.cacheDir?.let { deleteRecursively(it) }
                context.externalCacheDir?.let { deleteRecursively(it) }

                // Clear ratchet state
                ratchetStorage.clearAll()
            } catch (e: Exception) {
                // Ignore errors during deletion
            }
        }
    }

    /**
     * Children go first because File.delete() does not remove a non-empty directory. The directory
     * passed in is removed as well, and delete() results are ignored.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    /**
     * Format cache size for display.
     */
    fun formatCacheSize(bytes: Long): String {
        // Integer division truncates. 1536 gives "1 KB", 5,242,880 gives "5 MB" and 1,610,612,736
        // gives "1 GB". 1024*1024*1024 is 1,073,741,824, which still fits in an Int.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)} MB"
            else -> "${bytes / (1024 * 1024 * 1024)} GB"
        }
    }
}
