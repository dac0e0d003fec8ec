/*
 * Tracks whether keys must be restored from a backup and runs that restore. refreshNeedsRestore
 * fills needsRestore from keysIncomplete on the IO dispatcher. restore marks restoring while
 * restoreFromBackup runs, clears needsRestore only on success, and reports the outcome through a
 * callback.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.KeyRestoreManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** ViewModel para el prompt «ingresá la clave de respaldo». */
@HiltViewModel
class KeyRestoreViewModel @Inject constructor(
    private val keyRestoreManager: KeyRestoreManager
) : ViewModel() {

    private val _needsRestore = MutableStateFlow(false)
    val needsRestore = _needsRestore.asStateFlow()

    private val _restoring = MutableStateFlow(false)
    val restoring = _restoring.asStateFlow()

    fun refreshNeedsRestore() {
        viewModelScope.launch {
            _needsRestore.value = withContext(Dispatchers.IO) {
                keyRestoreManager.keysIncomplete()
            }
        }
    }

    fun restore(password: String, onResult: (Boolean) -> Unit) {
        // A blank password fails at once through the callback, without launching a coroutine or
        // touching restoring.
        if (password.isBlank()) { onResult(false); return }
        viewModelScope.launch {
            _restoring.value = true
            val result = keyRestoreManager.restoreFromBackup(password)
            _restoring.value = false
            if (result.isSuccess) {
                _needsRestore.value = false
                onResult(true)
            } else {
                onResult(false)
            }
        }
    }

    /**
     * Hides the prompt without restoring; a later refreshNeedsRestore raises it again if
     * keysIncomplete still returns true.
     */
    fun dismiss() {
        _needsRestore.value = false
    }
}
