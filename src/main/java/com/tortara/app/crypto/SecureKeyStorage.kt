package com.tortara.app.crypto

import android.content.Context
import androidx.biometric.BiometricManager

/**
 * The app's secure storage: [SecureKeyStoreCommon] over encrypted shared preferences. Biometric
 * unlock counts as available when a strong biometric is enrolled.
 */
class SecureKeyStorage(context: Context) : SecureKeyStoreCommon(
    AndroidSecureKvStore(context),
    biometricAvailable = {
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS
    },
)
