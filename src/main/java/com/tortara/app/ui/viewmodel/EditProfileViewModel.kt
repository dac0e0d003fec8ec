/*
 * Backs a profile edit screen. On creation it mirrors the auth repository's current-user flow into
 * a state flow and asks for a refresh. saveProfile takes the names, the bio and any avatar
 * recorded by selectAvatar, and stores them in one of two ways. In anonymous mode the fields go to
 * secure local storage and the profile is broadcast to contacts. Otherwise they are sent as an
 * update request through the user repository. Each save raises isLoading while it works and emits
 * a SaveResult, and a successful save clears the picked avatar.
 */
package com.tortara.app.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.ImageDownscaler
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.domain.model.UpdateProfileRequest
import com.tortara.app.domain.repository.AuthRepository
import com.tortara.app.domain.repository.MessageRepository
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val secureKeyStorage: SecureKeyStorage,
    private val messageRepository: MessageRepository,
    private val imageCompressor: ImageDownscaler
) : ViewModel() {

    private val _currentUser = MutableStateFlow<CurrentUser?>(null)
    val currentUser: StateFlow<CurrentUser?> = _currentUser.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * With no replay and no buffer, a result emitted while nothing collects is dropped, so the
     * screen must be collecting before it calls saveProfile.
     */
    private val _saveResult = MutableSharedFlow<SaveResult>()
    val saveResult = _saveResult.asSharedFlow()

    /**
     * Holds an avatar that has been picked but not yet saved; null means no new pick.
     */
    private val _selectedAvatarUri = MutableStateFlow<Uri?>(null)
    val selectedAvatarUri: StateFlow<Uri?> = _selectedAvatarUri.asStateFlow()

    init {
        loadCurrentUser()
    }

    private fun loadCurrentUser() {
        viewModelScope.launch {
            // collect suspends for as long as the flow stays active, so it runs in its own
            // coroutine, apart from the refresh below.
            authRepository.currentUser.collect { user ->
                _currentUser.value = user
            }
        }
        // Refresh the current user; failures are ignored
        viewModelScope.launch {
            runCatching { authRepository.getCurrentUser() }
        }
    }

    fun saveProfile(firstName: String, lastName: String, bio: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // The anonymous flag picks the storage target: local secure storage or the server.
                if (secureKeyStorage.isAnonymousMode()) {
                    // Local profile
                    val avatarDataUrl = _selectedAvatarUri.value?.let { uri ->
                        withContext(Dispatchers.IO) { imageCompressor.uriToDataUriForEdit(uri) }
                    } ?: secureKeyStorage.getLocalAvatar()
                    
                    // ifBlank turns empty or whitespace-only input into null, so a bio of "   " is
                    // stored as null rather than as spaces.
                    secureKeyStorage.setLocalFirstName(firstName.ifBlank { null })
                    secureKeyStorage.setLocalLastName(lastName.ifBlank { null })
                    secureKeyStorage.setLocalBio(bio.ifBlank { null })
                    secureKeyStorage.setLocalAvatar(avatarDataUrl)

                    // Clear selection so the avatar comes from local storage
                    _selectedAvatarUri.value = null

                    // Reload the current user
                    authRepository.getCurrentUser()

                    // Send the updated profile to contacts
                    messageRepository.broadcastProfileToContacts()

                    // The result is emitted and loading is cleared here because return@launch
                    // skips the shared reset at the end.
                    _saveResult.emit(SaveResult.Success)
                    _isLoading.value = false
                    return@launch
                } else {
                    // Server-authenticated profile
                    val uri = _selectedAvatarUri.value
                    val avatarDataUrl = if (uri != null) {
                        val avatarResult = userRepository.getAvatarDataUrl(uri.toString())
                        // On an avatar failure the save stops before any profile request is sent,
                        // and the selection is kept so the user can retry.
                        avatarResult.exceptionOrNull()?.let {
                            _saveResult.emit(SaveResult.Error(it.message ?: "Failed to process avatar"))
                            _isLoading.value = false
                            return@launch
                        }
                        avatarResult.getOrNull()
                    } else null

                    val updateRequest = UpdateProfileRequest(
                        firstName = firstName.ifBlank { null },
                        lastName = lastName.ifBlank { null },
                        bio = bio.ifBlank { null },
                        avatar = avatarDataUrl
                    )

                    val result = userRepository.updateProfile(updateRequest)

                    // emit and getCurrentUser can be called inside these lambdas because onSuccess
                    // and onFailure are inline. If the refresh throws, Success is never emitted,
                    // and the catch below reports an Error.
                    result.onSuccess {
                        // Clear local selection after successful save
                        _selectedAvatarUri.value = null
                        authRepository.getCurrentUser()
                        _saveResult.emit(SaveResult.Success)
                    }.onFailure {
                        _saveResult.emit(SaveResult.Error(it.message ?: "Failed to save profile"))
                    }
                }
            } catch (e: Exception) {
                // This also catches failures from local storage, from the refresh and from the
                // broadcast in the anonymous path, after some fields may already be written.
                _saveResult.emit(SaveResult.Error(e.message ?: "Failed to save profile"))
            }
            _isLoading.value = false
        }
    }

    /**
     * This only records the pick; the avatar is read and converted only when saveProfile runs.
     */
    fun selectAvatar(uri: Uri) {
        _selectedAvatarUri.value = uri
    }

    /**
     * Success carries nothing, and Error carries a message for display.
     */
    sealed class SaveResult {
        data object Success : SaveResult()
        data class Error(val message: String) : SaveResult()
    }
}
