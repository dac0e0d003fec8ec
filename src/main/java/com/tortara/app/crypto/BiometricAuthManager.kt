package com.tortara.app.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import dagger.hilt.android.qualifiers.ApplicationContext

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Biometric authentication manager for Android biometric login functionality.
 *
 * Provides biometric authentication with:
 * - Device credential fallback (PIN/Pattern/Password)
 * - Secure integration with SecureKeyStorage
 * - State management for biometric operations
 *
 * Usage:
 * ```
 * @Inject lateinit var biometricAuthManager: BiometricAuthManager
 *
 * // Check availability and show prompt
 * if (biometricAuthManager.isBiometricAvailable) {
 *     biometricAuthManager.authenticate(
 *         activity = this,
 *         onSuccess = { /* Handle success */ },
 *         onError = { error -> /* Handle error */ }
 *     )
 * }
 * ```
 */
@Singleton
class BiometricAuthManager
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val secureKeyStorage: SecureKeyStorage,
    ) {
        // Only this class writes the state; callers observe it through the read-only authState.
        private val _authState: MutableStateFlow<AuthState> = MutableStateFlow(AuthState.Idle)
        val authState: StateFlow<AuthState> = _authState.asStateFlow()

        private fun buildBiometricCryptoObject(): BiometricPrompt.CryptoObject? =
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // Must match the alias deleted in the catch block below, or a broken key would
                // never be cleared.
                val alias = "typex_biometric_gate_key"
                // A missing entry, or one that is not a SecretKey, yields null and leads to
                // generating a new key.
                val entry = keyStore.getKey(alias, null) as? SecretKey
                val key =
                    entry ?: run {
                        val kg = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                        val spec =
                            KeyGenParameterSpec.Builder(
                                alias,
                                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                            )
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                .setUserAuthenticationRequired(true)
                                .setInvalidatedByBiometricEnrollment(false)
                                .build()
                        kg.init(spec)
                        kg.generateKey()
                    }
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // May throw for an existing key that can no longer be used; the catch deletes it
                // so the next call generates a fresh one.
                cipher.init(Cipher.ENCRYPT_MODE, key)
                BiometricPrompt.CryptoObject(cipher)
            } catch (_: Exception) {
                // If anything fails, return no crypto object so the prompt falls back to device credentials
                // Ensure any partially-created key is removed for consistent behavior
                try {
                    val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    ks.deleteEntry("typex_biometric_gate_key")
                } catch (_: Throwable) {
                }
                // Null makes authenticate take the branch that allows device credentials.
                null
            }

        sealed class AuthState {
            data object Idle : AuthState()

            data object Authenticating : AuthState()

            data object Authenticated : AuthState()

            data class Error(val message: String) : AuthState()
        }

    /**
     * Checks if biometric authentication is available on the device.
     *
     * @return BiometricStatus indicating availability and requirements
     */
    fun getBiometricStatus(): BiometricStatus {
        val biometricManager = BiometricManager.from(context)

        // 32783 = strong biometrics or device credential
        return when (biometricManager.canAuthenticate(32783)) {
            0 -> BiometricStatus.AVAILABLE
            12 -> BiometricStatus.NO_HARDWARE
            11 -> BiometricStatus.NOT_ENROLLED
            else -> BiometricStatus.UNAVAILABLE
        }
    }

    // Queried again on every read; the result is not cached.
    val isBiometricAvailable: Boolean
        get() = getBiometricStatus() == BiometricStatus.AVAILABLE

        /**
         * Authenticates the user with biometric or device credentials.
         *
         * @param activity Activity to host the biometric prompt
         * @param title Prompt title
         * @param subtitle Prompt subtitle
         * @param negativeButtonText Text for cancel button
         * @param onSuccess Callback on successful authentication
         * @param onError Callback on authentication error
         * @param onCancel Callback on user cancellation
         * @param skipCrypto Shows the prompt without a crypto object
         */
        fun authenticate(
            activity: FragmentActivity,
            title: String = "Biometric Authentication",
            subtitle: String = "Authenticate to access Vantora",
            negativeButtonText: String = "Cancel",
            onSuccess: () -> Unit,
            onError: (String) -> Unit,
            onCancel: () -> Unit = {},
            skipCrypto: Boolean = false,
        ) {
            val executor = ContextCompat.getMainExecutor(activity)

            val callback =
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        // State is updated before onSuccess runs, so the callback already sees
                        // Authenticated.
                        _authState.value = AuthState.Authenticated
                        onSuccess()
                    }

                    override fun onAuthenticationError(
                        errorCode: Int,
                        errString: CharSequence,
                    ) {
                        // These codes are treated as a cancellation rather than an error
                        if (errorCode == 10 ||
                            errorCode == 13 ||
                            errorCode == 5
                        ) {
                            _authState.value = AuthState.Idle
                            onCancel()
                        } else {
                            _authState.value = AuthState.Error(errString.toString())
                            onError(errString.toString())
                        }
                    }

                    // A rejected attempt leaves the state at Authenticating; only success or an
                    // error changes it.
                    override fun onAuthenticationFailed() {
                        // Don't change state on single attempt failure
                    }
                }

            // Create new prompt instance for each authentication attempt
            val biometricPrompt = BiometricPrompt(activity, executor, callback)

            // skipCrypto avoids all keystore work and always uses the device-credential branch.
            val cryptoObject = if (skipCrypto) null else buildBiometricCryptoObject()
            // Set before the prompt's own checks, so an IllegalArgumentException from authenticate
            // leaves the state at Authenticating.
            _authState.value = AuthState.Authenticating
            if (cryptoObject != null) {
                // 15 = strong biometrics only
                val promptInfo =
                    BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subtitle)
                        // A negative button is set only in this branch; the fallback branch
                        // sets none because device credentials are allowed there.
                        .setNegativeButtonText(negativeButtonText)
                        .setAllowedAuthenticators(15)
                        .build()
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            } else {
                // No crypto available: allow BIOMETRIC_STRONG plus DEVICE_CREDENTIAL fallback
                val promptInfo =
                    BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subtitle)
                        .setAllowedAuthenticators(32783)
                        .build()
                // Shown without a crypto object, so success is not tied to a keystore key.
                biometricPrompt.authenticate(promptInfo)
            }
        }

        /**
         * Convenience method for enrollment authentication.
         */
        fun authenticateForEnrollment(
            activity: FragmentActivity,
            onSuccess: () -> Unit,
            onError: (String) -> Unit,
        ) = authenticate(
            activity = activity,
            title = "Enable Biometric Login",
            subtitle = "Authenticate to enable biometric login for future sessions",
            onSuccess = {
                enableBiometric()
                onSuccess()
            },
            onError = onError,
        )

        /**
         * Resets the authentication state.
         */
        fun resetAuthState() {
            // Lets callers return to Idle after Authenticated or Error, since authenticate never
            // resets state on its own.
            _authState.value = AuthState.Idle
        }

        /**
         * Enables biometric authentication.
         */
        fun enableBiometric() {
            secureKeyStorage.setBiometricEnabled(true)
        }

        /**
         * Disables biometric authentication.
         */
        fun disableBiometric() {
            secureKeyStorage.setBiometricEnabled(false)
        }

        /**
         * Checks if biometric authentication is enabled in settings.
         */
        val isBiometricEnabled: Boolean
            get() = secureKeyStorage.isBiometricEnabled()

        /**
         * Checks if biometric should be used for authentication.
         * Returns true only if biometric is available, enabled, and user has credentials.
         */
        fun shouldRequireBiometric(): Boolean =
            isBiometricAvailable && isBiometricEnabled && secureKeyStorage.getAuthToken() != null

        /**
         * Biometric availability status.
         */
        enum class BiometricStatus {
            AVAILABLE,
            NOT_ENROLLED,
            NO_HARDWARE,
            UNAVAILABLE,
        }
    }
