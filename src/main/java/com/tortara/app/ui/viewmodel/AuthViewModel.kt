/*
 * Drives the sign-in, sign-up, session-restore and logout screens. Input is checked locally first,
 * then AuthRepository is called on coroutines in viewModelScope and the outcome is published.
 * Login and registration each expose a StateFlow that moves from Idle to Loading to Success or
 * Error. Successes are also emitted once on the events SharedFlow, so the UI can navigate a single
 * time. Session status and the current user are mirrored from the repository, and a finished login
 * or register state stays put until resetLoginState or resetRegisterState is called.
 */
package com.tortara.app.ui.viewmodel

import validation.PasswordValidator
import app.media.StringProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.R
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.crypto.KeyBackupManager
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val strings: StringProvider,
    private val authRepository: AuthRepository,
    val biometricAuthManager: BiometricAuthManager,
    private val keyBackupManager: KeyBackupManager
) : ViewModel() {

    /**
     * Started with the view model, so the first composition already reads the stored session and
     * the nav host does not start on Login and then swap its graph (popping a call opened meanwhile).
     */
    val isLoggedIn: StateFlow<Boolean> = authRepository.isLoggedIn
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a quick configuration change does not restart it; the value is null
     * until the repository emits.
     */
    val currentUser: StateFlow<CurrentUser?> = authRepository.currentUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()

    private val _registerState = MutableStateFlow<RegisterState>(RegisterState.Idle)
    val registerState: StateFlow<RegisterState> = _registerState.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while nobody collects is lost, and emit
     * suspends until current collectors take it.
     */
    private val _events = MutableSharedFlow<AuthEvent>()
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    fun login(nickname: String, password: String) {
        // Rejected before any coroutine starts, so the repository is never called with a blank
        // field.
        if (nickname.isBlank() || password.isBlank()) {
            _loginState.value = LoginState.Error("Nickname and password are required")
            return
        }

        // Work runs on Dispatchers.Default; setting StateFlow.value is allowed from any thread, so
        // the UI still observes each change.
        viewModelScope.launch(Dispatchers.Default) {
            _loginState.value = LoginState.Loading
            
            when (val result = authRepository.login(nickname, password)) {
                is AuthResult.Success -> {
                    _loginState.value = LoginState.Success
                    _events.emit(AuthEvent.LoginSuccess)
                }
                is AuthResult.Error -> {
                    _loginState.value = LoginState.Error(result.message)
                }
                is AuthResult.Loading -> {
                    // The repository may itself report Loading, which leaves the state unchanged
                    // from the line above.
                    _loginState.value = LoginState.Loading
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: login "ab" with an empty password reports
     * the short-login error. Lengths are measured on the raw string, so " ab " (4 chars) passes
     * the login length check.
     */
    fun register(login: String, nickname: String, password: String, confirmPassword: String, anonymous: Boolean = false) {
        if (login.isBlank()) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_login_empty))
            return
        }
        if (login.length < 3) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_login_short))
            return
        }
        if (nickname.isBlank()) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_nickname_empty))
            return
        }
        if (nickname.length < 2) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_nickname_short))
            return
        }
        if (password.isBlank()) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_password_empty))
            return
        }
        if (!PasswordValidator.validate(password).isValid) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_password_invalid))
            return
        }
        if (!PasswordValidator.matches(password, confirmPassword)) {
            _registerState.value = RegisterState.Error(strings.format(R.string.err_reg_password_mismatch))
            return
        }

        viewModelScope.launch(Dispatchers.Default) {
            _registerState.value = RegisterState.Loading

            when (val result = authRepository.register(login, nickname, password, anonymous)) {
                is AuthResult.Success -> {
                    _registerState.value = RegisterState.Success
                    _events.emit(AuthEvent.RegisterSuccess)
                }
                is AuthResult.Error -> {
                    // Server messages that look like a duplicate login get a dedicated message
                    val msg = result.message.lowercase()
                    // Substring match on the lowercased text: "Login already exists" yields the
                    // taken message, while "timeout" falls to the generic server error; the
                    // server's own text is never shown.
                    val isLoginTaken = msg.contains("taken") || msg.contains("exist") ||
                            msg.contains("already") || msg.contains("registered") ||
                            msg.contains("duplicate") || msg.contains("in use") ||
                            msg.contains("занят")

                    val userFriendlyMsg = if (isLoginTaken) {
                        strings.format(R.string.err_reg_login_taken)
                    } else {
                        strings.format(R.string.err_reg_server_error)
                    }
                    _registerState.value = RegisterState.Error(userFriendlyMsg)
                }
                is AuthResult.Loading -> {
                    _registerState.value = RegisterState.Loading
                }
            }
        }
    }

    /**
     * Only asks the repository to restore the stored session; onResult runs in viewModelScope, on
     * the main dispatcher by default.
     */
    fun biometricLogin(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val ok = authRepository.restoreSession()
            onResult(ok)
        }
    }

    fun restoreFromBackup(blob: String, passphrase: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // import is a Kotlin keyword, hence the backticks; a failed import skips the session
            // restore entirely.
            val imported = keyBackupManager.`import`(blob, passphrase).isSuccess
            // Either a failed import or a failed restore reports false, so the caller cannot tell
            // which step failed.
            val restored = if (imported) authRepository.restoreSession() else false
            onResult(restored)
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The event is emitted only after logout returns; if logout throws, the coroutine ends
            // and no LogoutSuccess is sent.
            authRepository.logout()
            _events.emit(AuthEvent.LogoutSuccess)
        }
    }

    fun resetLoginState() {
        _loginState.value = LoginState.Idle
    }

    fun resetRegisterState() {
        _registerState.value = RegisterState.Idle
    }

    fun refreshCurrentUser() {
        viewModelScope.launch {
            // Any failure is swallowed and the return value discarded, so a refreshed user can
            // reach the UI only through the repository flow that currentUser mirrors.
            runCatching { authRepository.getCurrentUser() }
        }
    }

    /**
     * Error carries text ready for display.
     */
    sealed class LoginState {
        data object Idle : LoginState()
        data object Loading : LoginState()
        data object Success : LoginState()
        data class Error(val message: String) : LoginState()
    }

    sealed class RegisterState {
        data object Idle : RegisterState()
        data object Loading : RegisterState()
        data object Success : RegisterState()
        data class Error(val message: String) : RegisterState()
    }

    /**
     * One-shot signals sent through events, separate from the state flows, so a recollected state
     * does not replay navigation.
     */
    sealed class AuthEvent {
        data object LoginSuccess : AuthEvent()
        data object RegisterSuccess : AuthEvent()
        data object LogoutSuccess : AuthEvent()
    }
}
