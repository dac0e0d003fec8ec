package app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.GradientButton
import app.ui.compose.UiActionLambda
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.BiometricViewModel

/**
 * Offered after sign-up: turn on biometric sign-in (UiActionLambda kind 2 prompts once and, on
 * success, runs [onComplete]) or go on without it.
 */
@Composable
fun BiometricSetupScreen(onComplete: () -> Unit, onSkip: () -> Unit, viewModel: BiometricViewModel = hiltViewModel()) {
    val activity = LocalContext.current as? FragmentActivity
    // The prompt's error text; shown under the title.
    val message = remember { mutableStateOf<Any?>(null) }
    BiometricColumn(message.value as String?) {
        GradientButton(
            stringResource(R.string.useBiometric),
            remember(activity, viewModel) { UiActionLambda(activity, message, viewModel, onComplete, 2) },
            enabled = viewModel.isBiometricAvailable(),
        )
        Spacer(Modifier.height(12.dp))
        TextButton(onSkip) { Text(stringResource(R.string.action_continue)) }
    }
}

/** Biometric sign-in gate: prompts once on entry; [onFallback] leaves for the password form. */
@Composable
fun BiometricUnlockScreen(onUnlocked: () -> Unit, onFallback: () -> Unit, viewModel: BiometricViewModel = hiltViewModel()) {
    val activity = LocalContext.current as? FragmentActivity
    val message = remember { mutableStateOf<String?>(null) }
    val prompt = { if (activity != null) viewModel.authenticate(activity, onUnlocked) { message.value = it } }
    LaunchedEffect(Unit) { prompt() }
    BiometricColumn(message.value) {
        GradientButton(stringResource(R.string.useBiometric), { prompt() })
        Spacer(Modifier.height(12.dp))
        TextButton(onFallback) { Text(stringResource(R.string.unlockPassword)) }
    }
}

@Composable
private fun BiometricColumn(message: String?, actions: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        authBrandMark()
        Spacer(Modifier.height(20.dp))
        Text(stringResource(R.string.login_with_biometrics), color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        if (message != null) {
            Spacer(Modifier.height(8.dp))
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(28.dp))
        actions()
    }
}
