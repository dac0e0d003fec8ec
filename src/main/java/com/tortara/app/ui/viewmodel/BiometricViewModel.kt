package com.tortara.app.ui.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.tortara.app.crypto.BiometricAuthManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Biometric login for the auth screens: whether it can be offered, enrolling it, and the prompt. */
@HiltViewModel
class BiometricViewModel @Inject constructor(
    private val biometricAuthManager: BiometricAuthManager,
) : ViewModel() {
    fun isBiometricAvailable(): Boolean = biometricAuthManager.isBiometricAvailable

    fun isBiometricEnabled(): Boolean = biometricAuthManager.isBiometricEnabled

    /** Prompts once and, on success, turns biometric login on before [onSuccess] runs. */
    fun enableBiometric(activity: FragmentActivity, onSuccess: () -> Any?, onError: (String) -> Any?) =
        biometricAuthManager.authenticateForEnrollment(activity, { onSuccess() }, { onError(it) })

    fun authenticate(activity: FragmentActivity, onSuccess: () -> Any?, onError: (String) -> Any?) =
        biometricAuthManager.authenticate(activity, onSuccess = { onSuccess() }, onError = { onError(it) })
}
