/*
 * Builds the verify-identity screen. The three-argument VerifyIdentityScreen starts the user load,
 * collects the view model's fingerprint, other-user and verified flows, and hands them, with a
 * remembered mode index, to ScreenLambda for the body. ModeSelectLambda writes that index, and
 * ToggleTab draws a tab from a selected flag. QrScanner checks the camera permission and binds a
 * preview through AppContentBuilder once it is granted. When it leaves composition it unbinds the
 * camera and shuts its executor down; its text field sends typed fingerprints into the same
 * onScanned callback.
 */
package app.ui.verify

import android.Manifest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.chats.ScreenLambda
import app.ui.compose.AppContentBuilder
import app.ui.compose.CameraPermissionCheck
import app.ui.compose.QRCodeAnalyzer
import app.ui.screens.ScreenContent3
import app.ui.theme.Accent
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import java.util.concurrent.Executors

/** Verify-identity route: loads [userId] and shows the safety number as code, scanner and text. */
@Composable
fun VerifyIdentityScreen(userId: String, onBack: () -> Unit) =
    VerifyIdentityScreen(userId, onBack, hiltViewModel<VerifyIdentityViewModel>())

/**
 * The view model is a parameter here so a caller can supply its own; the two-argument overload
 * gets it from Hilt.
 */
@JvmName("verifyIdentityScreen")
@Composable
fun VerifyIdentityScreen(userId: String, onBack: () -> Unit, viewModel: VerifyIdentityViewModel) {
    // Keyed on userId, so the load runs again when the route's user changes but not on
    // recomposition.
    LaunchedEffect(userId) { viewModel.loadUser(userId) }
    // Kept as State objects (no `by`), so their current values are read later inside the body, not
    // here.
    val fingerprint = viewModel.fingerprint.collectAsState()
    val otherUser = viewModel.otherUser.collectAsState()
    val isVerified = viewModel.isVerified.collectAsState()
    // Starts at 0. It is remembered, so the chosen mode survives recomposition but is reset when
    // the screen leaves composition.
    val mode = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    // Resolved here, in composition, because stringResource is composable and the body receives
    // the label as a plain String.
    val label = stringResource(2131755648)
    // The container is transparent, so whatever is drawn behind the Scaffold shows through.
    Scaffold(topBar = { ScreenContent3(18, onBack)() }, containerColor = Color.Transparent) { padding ->
        ScreenLambda(fingerprint, context, label, viewModel, otherUser, isVerified, mode).invoke(padding)
    }
}

/** Tab action: sets [mode] to [value] (0 my code, 1 scanner). */
class ModeSelectLambda(private val mode: MutableIntState, private val value: Int) : () -> Unit {
    override fun invoke() {
        mode.intValue = value
    }
}

/** One of the two mode tabs; [selected] fills it with the accent colour. */
@Composable
fun ToggleTab(modifier: Modifier, icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // White on the accent fill when selected; otherwise onSurface over surfaceVariant. Either way,
    // the icon and label stay readable on their background.
    val content = if (selected) Color.White else MaterialTheme.colorScheme.onSurface
    // Clip comes before background and clickable, so both the fill and the press ripple keep the
    // 14 dp rounded shape.
    Row(
        modifier = modifier.clip(RoundedCornerShape(14.dp))
            .background(if (selected) Accent else MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = content, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, color = content, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Camera preview that hands each decoded QR text to [onScanned] (camera bound by
 * [AppContentBuilder] kind 0), and below it a field where a fingerprint can be pasted or typed
 * and submitted the same way.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun QrScanner(modifier: Modifier?, size: Dp, onScanned: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val permission = rememberPermissionState(Manifest.permission.CAMERA)
    // Keyed on Unit, so the check runs once per entry into composition. When permission.status
    // later changes to granted, the preview branch below composes.
    LaunchedEffect(Unit) { CameraPermissionCheck(permission) }
    val providerState = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val scanState = remember { mutableStateOf<String?>(null) }
    // One single-thread executor per composition. The DisposableEffect below shuts it down, so it
    // must not be handed to anything that outlives this composable.
    val executor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(Unit) {
        onDispose {
            // providerState is null if no provider was stored yet; then only the executor is shut
            // down.
            providerState.value?.unbindAll()
            executor.shutdown()
        }
    }
    Column(modifier ?: Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        if (permission.status.isGranted) {
            // Keyed on lifecycleOwner, so the builder is recreated only when the owner changes,
            // not on each recomposition.
            val builder = remember(lifecycleOwner) {
                AppContentBuilder(ProcessCameraProvider.getInstance(context), lifecycleOwner, providerState, executor,
                    QRCodeAnalyzer.Factory(), onScanned, scanState)
            }
            // AndroidView calls factory once per view instance. The builder's result is cast to
            // PreviewView and sized to the given square size.
            AndroidView(factory = { builder(it) as PreviewView }, modifier = Modifier.size(size))
        }
        // The shown number is grouped with spaces and line breaks; they are dropped before the check.
        var typed by remember { mutableStateOf("") }
        // The check button stays disabled while the field is blank. On tap, whitespace is
        // stripped, so "1234 5678\n9012" becomes "123456789012" and goes to onScanned like a
        // scanned code.
        OutlinedTextField(
            value = typed, onValueChange = { typed = it }, singleLine = true, modifier = Modifier.width(size),
            trailingIcon = {
                IconButton(onClick = { onScanned(typed.filterNot { it.isWhitespace() }) }, enabled = typed.isNotBlank()) {
                    Icon(Icons.Default.Check, null)
                }
            },
        )
    }
}
