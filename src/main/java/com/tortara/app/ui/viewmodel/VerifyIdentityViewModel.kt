/*
 * Shows a safety fingerprint for a contact and tracks whether that contact's key was marked
 * verified. loadUser applies the cached user at once and then a fresh copy if one arrives within 8
 * seconds. Each copy goes through applyUser, which combines both parties' fingerprints into one
 * shared value. markAsVerified stores the contact's key fingerprint under the loaded userId, and
 * verifyFingerprint calls it only on a matching scan.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class VerifyIdentityViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val secureKeyStorage: SecureKeyStorage
) : ViewModel() {

    private val _otherUser = MutableStateFlow<User?>(null)
    val otherUser: StateFlow<User?> = _otherUser.asStateFlow()

    private val _fingerprint = MutableStateFlow("")
    val fingerprint: StateFlow<String> = _fingerprint.asStateFlow()

    private val _isVerified = MutableStateFlow(false)
    val isVerified: StateFlow<Boolean> = _isVerified.asStateFlow()

    private var userId: String = ""

    private fun applyUser(user: User) {
        _otherUser.value = user
        val myFp = secureKeyStorage.getFingerprint() ?: ""
        val otherFp = HashUtils.generateFingerprint(hexToByteArray(user.publicKey))
        // Ordering the two fingerprints before joining gives both sides the same input whoever is
        // local, e.g. "b1" and "a2" always join as "a2b1".
        val sorted = if (myFp < otherFp) myFp + otherFp else otherFp + myFp
        _fingerprint.value = HashUtils.sha256Hex(sorted)

        // Verification state comes from the persistent store of verified contacts
        val verified = secureKeyStorage.getVerifiedContacts()
        // The flag holds only while the stored fingerprint equals the current key's, so a changed
        // public key clears it.
        _isVerified.value = verified[userId] == otherFp
    }

    private fun hexToByteArray(hex: String): ByteArray {
        return try {
            require(hex.length % 2 == 0)
            // Odd length or non-hex characters end in the catch and yield an empty array instead
            // of throwing.
            hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        } catch (_: Throwable) { ByteArray(0) }
    }

    fun loadUser(userId: String) {
        this.userId = userId
        // Show the locally-known copy immediately, then apply the freshly
        // fetched copy if it arrives in time.
        viewModelScope.launch {
            userRepository.getCachedUserById(userId)?.let { applyUser(it) }
            // Bounded wait: if the backend doesn't answer within 8 seconds
            // we keep whatever the cache had.
            val fresh = withTimeoutOrNull(8000) {
                userRepository.getUserById(userId).getOrNull()
            }
            if (fresh != null) applyUser(fresh)
        }
    }

    fun markAsVerified() {
        val user = _otherUser.value ?: return
        val otherFp = HashUtils.generateFingerprint(hexToByteArray(user.publicKey))
        secureKeyStorage.saveVerifiedContact(userId, otherFp)
        _isVerified.value = true
    }

    fun verifyFingerprint(scannedFingerprint: String) {
        // The blank check stops an empty scan from matching the initial empty fingerprint before
        // any user is applied.
        if (scannedFingerprint.isNotBlank() && scannedFingerprint == _fingerprint.value) {
            markAsVerified()
        }
    }
}
