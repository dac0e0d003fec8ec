/*
 * Builds the login screen: email, password and dialog state live in remembered MutableStates, and
 * the view model's login state is collected as Compose State. All of these go to ScreenContent2,
 * which draws inside a Scaffold using the padding the Scaffold supplies. One effect, started once,
 * collects view model events and calls onLoginSuccess. A second effect, restarted on every login
 * state change, turns an error into a snackbar and then resets the state. An AlertDialog appears
 * while showBiometricDialog is true; its buttons, its text and the GetContent launcher's callback
 * all read and write these same states.
 */
package app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.DialogMessageText
import app.ui.compose.ResetStateAction
import app.ui.theme.AccentColors
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.BiometricViewModel

/**
 * Экран входа.
 */
@Composable
fun LoginScreen(
    onNavigateToRegister: () -> Unit,
    onLoginSuccess: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    val loginState        = viewModel.loginState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Состояние диалога
    val context             = LocalContext.current
    // as? gives null when the context is not a FragmentActivity, and that null is passed on to
    // ScreenContent2 unchanged.
    val activity            = context as? FragmentActivity
    val biometricViewModel: BiometricViewModel = hiltViewModel()
    val showBiometricDialog = remember { mutableStateOf(false) }
    val biometricMessage    = remember { mutableStateOf("") }
    // Starts as null; the launcher callback and the confirm button both receive this same state
    // object.
    val biometricAuthResult = remember { mutableStateOf<Any?>(null) }

    // remember(context) builds a new callback only when the context changes, so the launcher keeps
    // one callback per context.
    val voiceRecognitionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        remember(context) { DocumentPickerCallback(context, biometricAuthResult, showBiometricDialog, 0) }
    )

    val dismissDialog = remember { ResetStateAction(showBiometricDialog, biometricMessage, 2) }
    if (showBiometricDialog.value) AlertDialog(
        onDismissRequest = { dismissDialog.invoke() },
        confirmButton = {
            BiometricConfirmButton(onLoginSuccess, context, biometricMessage, biometricAuthResult, showBiometricDialog, viewModel)()
        },
        dismissButton = { ScreenContent(showBiometricDialog, biometricMessage, 0)() },
        title = TitledItem.dialogTitle,
        text = { DialogMessageText(biometricMessage, 2)() },
        containerColor = AccentColors.dialogContainerColor()
    )

    // Keyed on Unit, so collection starts once on entering composition and stops only when the
    // screen leaves it.
    LaunchedEffect(Unit) {
        CollectAuthEvents(
            viewModel = viewModel,
            onLoginSuccess = onLoginSuccess
        )
    }

    // A new login state cancels the running effect, so an error whose snackbar is still showing is
    // not reset by that run.
    LaunchedEffect(loginState.value) { ShowLoginErrorEffect(snackbarHostState, viewModel, loginState) }

    Scaffold(
        snackbarHost   = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { paddingValues ->
        ScreenContent2(
            viewModel,
            biometricViewModel,
            activity,
            onLoginSuccess,
            context,
            voiceRecognitionLauncher,
            email,
            password,
            loginState,
            onNavigateToRegister
        ).content(paddingValues)
    }
}
