/*
 * Registration screen that keeps the form fields in remembered state, collects the view model's
 * register state, and derives password strength and whether registration is enabled. One effect
 * runs AuthEventsCollector once. Another restarts on every register state change and shows a
 * snackbar for errors. The Scaffold draws the top bar and passes its padding to the form content.
 */
package app.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.callbacks.ViewModelActionLambda
import com.tortara.app.ui.viewmodel.AuthViewModel

@Composable
fun RegisterContent(
    onNavigateToLogin: () -> Unit,
    onRegisterSuccess: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    // Collecting as State recomposes the screen on each new register state.
    val registerState = viewModel.registerState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on password.value, so a new derived state with argument 8 is built whenever the
    // password text changes.
    val strength = remember(password.value) { derivedStateOf { PasswordStrength.calculate(password, 8) } }
    // Keyed on every field and on the strength, so the enable check is rebuilt whenever any of
    // them changes.
    val isRegisterEnabled = remember(name.value, phone.value, password.value, confirmPassword.value, strength.value) { derivedStateOf(ViewModelActionLambda(name, phone, strength, password, confirmPassword, 2)) }

    // Keyed on Unit, so it starts once when the screen enters composition and is cancelled when it
    // leaves.
    LaunchedEffect(Unit) { AuthEventsCollector(viewModel, onRegisterSuccess).invoke(this) }

    // Show errors via snackbar
    LaunchedEffect(registerState.value) { RegisterErrorSnackbarEffect(snackbarHostState, viewModel, registerState) }

    // A transparent container color lets whatever is drawn behind the screen show through.
    Scaffold(
        topBar = { ScreenContent3(1, onNavigateToLogin)() },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { padding ->
        ItemContentLambda(
            viewModel = viewModel,
            username = name,
            displayName = phone,
            password = password,
            confirmPassword = confirmPassword,
            acceptTerms = showPassword,
            registerState = registerState,
            onSignIn = onNavigateToLogin
        )(padding)
    }
}
