package com.tortara.app.ui.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.crypto.SecureKeyStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject

/** Choosing, saving and removing the app-lock method (PIN, pattern or biometrics). */
@HiltViewModel
class AppLockSetupViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val secureKeyStorage: SecureKeyStorage,
    private val biometricAuthManager: BiometricAuthManager,
) : ViewModel() {

    /** The stored lock method: "pin", "pattern", "biometric" or "" for none. */
    private val _method = MutableStateFlow(secureKeyStorage.getLockMethod())
    val method: StateFlow<String> = _method.asStateFlow()

    fun isBiometricAvailable(): Boolean = biometricAuthManager.isBiometricAvailable

    /** Stores the PIN as a salted hash; only the hash is kept. */
    fun savePin(pin: String) {
        secureKeyStorage.setLockSecret("pin", pin)
        _method.value = secureKeyStorage.getLockMethod()
    }

    fun savePattern(pattern: String) {
        secureKeyStorage.setLockSecret("pattern", pattern)
        _method.value = secureKeyStorage.getLockMethod()
    }

    fun setPin(pin: String) = savePin(pin)

    fun setPattern(pattern: String) = savePattern(pattern)

    /** Biometrics become the lock method and biometric unlock is switched on. */
    fun onEnrollSuccess(activity: FragmentActivity) {
        secureKeyStorage.setLockMethodBiometric()
        biometricAuthManager.enableBiometric()
        _method.value = secureKeyStorage.getLockMethod()
    }

    /** Prompts once; only a successful prompt makes biometrics the lock method. */
    fun enableBiometric(activity: FragmentActivity, onSuccess: () -> Any?, onError: (String) -> Any?) =
        biometricAuthManager.authenticateForEnrollment(
            activity,
            {
                onEnrollSuccess(activity)
                onSuccess()
            },
            { onError(it) },
        )

    /** Removes the lock secret and biometric unlock. */
    fun disableLock() {
        secureKeyStorage.clearAppLock()
        biometricAuthManager.disableBiometric()
        _method.value = secureKeyStorage.getLockMethod()
    }

    companion object {
        /** Callback that ignores the result. */
        @JvmStatic
        fun doNothing() = Unit
    }
}
