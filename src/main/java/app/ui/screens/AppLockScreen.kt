/*
 * Builds the app-lock gate in Compose. An overlay decides when to raise a full-screen,
 * non-dismissible dialog. The screen inside it picks one input (PIN pad, tap-pattern grid,
 * fingerprint button, no-lock confirm or password form) from what the view model reports. The
 * input widgets do no checking: they pass the entered string to the model's unlock methods. The
 * gate closes only after the model's state flow turns Unlocked and the screen calls back into the
 * overlay. The overlay and the screen share one view model instance, so the reset done before each
 * reshow affects the same state the screen reads.
 */
package app.ui.screens

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.theme.AppColors
import app.ui.theme.accentSurface
import com.tortara.app.R
import com.tortara.app.service.CallPresenceState
import com.tortara.app.ui.viewmodel.AppLockViewModel

/**
 * Shows the unlock gate in a full-screen dialog when unlocking is needed
 * and no call is active; otherwise renders nothing.
 */
@Composable
fun AppLockOverlay(locked: Boolean, vm: AppLockViewModel = hiltViewModel()) {
    // forced is passed into shouldLock and is a key of the effect below, so a change in it reruns
    // the lock check even while locked stays the same.
    val forced by vm.reauthRequired.collectAsState()
    // Never interrupt an ongoing call with the app-open lock gate.
    val callActive by CallPresenceState.INSTANCE.active.collectAsState()
    // Held with remember, so the open flag survives recompositions; the view model never sees it.
    var showForced by remember { mutableStateOf(false) }
    // Keyed on all three values, so this block reruns on each change of any of them and on no
    // other recomposition.
    LaunchedEffect(locked, forced, callActive) {
        // With locked and callActive both true, the flag is cleared and the shouldLock check below
        // is skipped for as long as the call lasts.
        if (locked && callActive) { showForced = false; return@LaunchedEffect }
        // The gate is only ever raised here, so leaving the locked state does not lower it. It
        // closes through onUnlocked, or when a call is active while locked; after that call ends
        // it is raised again if locked still holds.
        // The model goes back to its locked start state before the gate is raised again, as in
        // the compiled recheck effect; otherwise a gate raised after an unlock would close at once.
        if (locked && vm.shouldLock(forced) && !showForced) { vm.resetForReshow(); showForced = true }
    }
    // The call check is repeated here, so the dialog disappears in the very frame that callActive
    // turns true, before the effect above has run and cleared showForced.
    if (showForced && !callActive) {
        // Non-dismissible full-screen dialog hosting the unlock flow.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
        ) { AppLockScreen(onUnlocked = { showForced = false }, vm = vm) }
    }
}

/**
 * Reads the model's state and error flows and the lock settings, and reports success to its caller
 * only through onUnlocked.
 */
@Composable
fun AppLockScreen(onUnlocked: () -> Unit, vm: AppLockViewModel) {
    val context = LocalContext.current
    // Walks the ContextWrapper chain to the first FragmentActivity, which the biometric prompt
    // needs; without one, activity is null and both biometric paths return without prompting.
    val activity = remember(context) {
        var c: Context = context
        // Each pass unwraps one layer through baseContext; a context that is not a ContextWrapper
        // ends the loop and yields null.
        while (c is ContextWrapper) { if (c is FragmentActivity) return@remember c; c = c.baseContext }
        null
    }
    // state drives the spinner and the close; error is a string code compared against "wrong" and
    // "requirePassword".
    val state by vm.state.collectAsState()
    val error by vm.error.collectAsState()
    // The PIN digits are held here, not in the model; only onSubmit passes the whole string on.
    var pin by remember { mutableStateOf("") }
    var showFallback by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    // The lock method and the two flags are read once with keyless remember, so settings changed
    // while the gate is shown are not picked up.
    val method = remember { vm.lockMethod() }
    val bioEnabled = remember { vm.isBiometricEnabled() }
    val noLock = remember { vm.noLock() }

    // Close the gate once the model reports Unlocked.
    LaunchedEffect(state) { if (state == AppLockViewModel.State.Unlocked) onUnlocked() }

    // Auto-prompt biometric once on open.
    LaunchedEffect(Unit) {
        // Runs once per gate opening. It is skipped when the method is biometric, because that
        // layout has its own fingerprint button. It is also skipped when no FragmentActivity was
        // found or the device reports no biometric support.
        if (activity != null && bioEnabled && method != "biometric" && com.tortara.app.security.BiometricGate.isAvailable(context))
            // Only a true result calls unlockWithBiometric; a cancel or failure leaves the chosen
            // input on screen.
            com.tortara.app.security.BiometricGate.authenticate(activity, ContextCompat.getMainExecutor(activity)) { if (it) vm.unlockWithBiometric() }
    }

    // Switch to the password form when the model asks for it.
    LaunchedEffect(error) { if (error == "requirePassword") showFallback = true }

    // zIndex 100 and the opaque background make this box cover anything drawn alongside it.
    Box(
        Modifier.fillMaxSize().zIndex(100f).background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Box(
                Modifier.size(72.dp).clip(CircleShape).accentSurface(36.dp),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Lock, null, tint = AppColors.accent, modifier = Modifier.size(34.dp)) }
            Spacer(Modifier.height(18.dp))
            // Title precedence: the password form first, then the no-lock reauth title, then the
            // general unlock title.
            Text(when { showFallback -> stringResource(R.string.enterPassword); noLock -> stringResource(R.string.reauthTitle); else -> stringResource(R.string.unlockTitle) }, color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                when {
                    showFallback -> stringResource(R.string.unlockPasswordPrompt)
                    noLock -> stringResource(R.string.reauthSubtitle)
                    method == "pattern" -> stringResource(R.string.unlockPatternPrompt)
                    // Any method other than pattern or pin, including an empty one, gets the
                    // biometric prompt.
                    method == "pin" -> stringResource(R.string.unlockPinPrompt); else -> stringResource(R.string.unlockBioPrompt)
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))

            // Branches are tested top-down. Working shows a spinner in place of any input, and the
            // password form outranks the method: with method "pin" and showFallback true, the
            // password field is shown. noLock is checked only after pattern and pin, so a set
            // pattern or PIN method wins over it.
            when {
                state == AppLockViewModel.State.Working -> CircularProgressIndicator(color = AppColors.accent)
                showFallback -> PasswordFallback(
                    password = password, onChange = { password = it },
                    onSubmit = { vm.unlockWithPassword(password) }, error = error == "wrong",
                )
                // The grid hands over its joined cell indices; the model compares them, and error
                // only marks a wrong result.
                method == "pattern" -> PatternLock(error = error == "wrong", onComplete = { vm.unlockWithPattern(it) })
                // onChange appends the pressed digit and onBackspace drops the last one. For
                // example, "12" then "3" gives "123", and a backspace gives "12" again. dropLast
                // on an empty pin leaves it empty.
                method == "pin" -> PinLock(pin = pin, error = error == "wrong", onChange = { pin += it }, onBackspace = { pin = pin.dropLast(1) }, onSubmit = { vm.unlockWithPin(pin) })
                // One tap calls noLockReauth; the gate then closes only if the model moves state
                // to Unlocked.
                noLock -> Box(
                    Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(16.dp))
                        .accentSurface(16.dp)
                        .clickable { vm.noLockReauth() }, contentAlignment = Alignment.Center,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.LockOpen, null, tint = AppColors.accent, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(10.dp))
                        Text(stringResource(R.string.noLockContinue), color = AppColors.accent, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                else -> Box(
                    Modifier.size(96.dp).clip(CircleShape)
                        .accentSurface(48.dp)
                        .clickable { triggerBio(context, activity) { vm.unlockWithBiometric() } },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.Fingerprint, contentDescription = stringResource(R.string.unlock), tint = AppColors.accent, modifier = Modifier.size(48.dp)) }
            }

            // Only the "wrong" code shows this line; "requirePassword" is handled by the effect
            // above and shows no text.
            if (error == "wrong") {
                Spacer(Modifier.height(14.dp))
                Text(stringResource(R.string.unlockWrongTryAgain), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            }

            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The extra fingerprint button shows only outside the password form, with
                // biometrics enabled and a non-biometric method set. An empty method hides it, as
                // does the biometric layout, which has its own button.
                if (!showFallback && bioEnabled && method != "biometric" && method.isNotEmpty())
                    TextButton({ triggerBio(context, activity) { vm.unlockWithBiometric() } }) {
                        Icon(Icons.Filled.Fingerprint, null, tint = AppColors.accent, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(6.dp)); Text(stringResource(R.string.useBiometric), color = AppColors.accent)
                    }
                // The toggle shows on every layout except the no-lock one outside the form; inside
                // the form it always shows, so the user can go back. Toggling keeps the typed
                // password and PIN, since both are held above.
                if (showFallback || !noLock)
                TextButton({ showFallback = !showFallback }) {
                    Text(if (showFallback) stringResource(R.string.useLockMethod) else stringResource(R.string.unlockPassword), color = AppColors.accent)
                }
            }
        }
    }
}

/**
 * Stateless: the caller owns the text and receives each edit through onChange; error only switches
 * on the field's error styling.
 */
@Composable
fun PasswordFallback(password: String, onChange: (String) -> Unit, onSubmit: () -> Unit, error: Boolean) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        OutlinedTextField(
            value = password, onValueChange = onChange,
            singleLine = true, visualTransformation = PasswordVisualTransformation(),
            isError = error, modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(16.dp))
        // Taps are ignored while the text is blank or only whitespace, so no empty password
        // reaches onSubmit from here.
        Box(
            Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp)).accentSurface(14.dp)
                .clickable(enabled = password.isNotBlank()) { onSubmit() },
            contentAlignment = Alignment.Center,
        ) { Text(stringResource(R.string.unlockSubmit), color = AppColors.accent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Shared by both fingerprint buttons. It returns without prompting when there is no
 * FragmentActivity or no biometric support. It calls onSuccess only on a true result, delivered on
 * the activity's main executor.
 */
private fun triggerBio(context: Context, activity: FragmentActivity?, onSuccess: () -> Unit) {
    if (activity == null || !com.tortara.app.security.BiometricGate.isAvailable(context)) return
    com.tortara.app.security.BiometricGate.authenticate(activity, ContextCompat.getMainExecutor(activity)) { ok -> if (ok) onSuccess() }
}

// ---- Pattern lock (3x3, tap grid) ----

@Composable
fun PatternLock(error: Boolean, onComplete: (String) -> Unit) {
    // An ordered list of cell indices from 0 to 8, kept in tap order, which the numbered labels
    // and the submitted string both show.
    val selected = remember { mutableStateOf(listOf<Int>()) }
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Box(
            Modifier.width(260.dp).aspectRatio(1f).accentSurface(20.dp).padding(20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Render dots in a 3x3 grid
            Column(
                Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start,
            ) {
                for (row in 0..2) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        for (col in 0..2) {
                            // Cells are numbered row-major: row 1, column 2 gives 1*3+2 = 5.
                            val index = row * 3 + col
                            // Tap order within selected; -1 means unselected and shows no label,
                            // and the first tapped cell is labelled 1.
                            val position = selected.value.indexOf(index)
                            val isSelected = selected.value.contains(index)
                            // Tapping a selected cell removes it, and later entries move up one
                            // place: taps 0, 4, 8 and then 4 again leave [0, 8], labelled 1 and 2.
                            Box(
                                modifier = Modifier.size(52.dp).clip(CircleShape).background(if (isSelected) AppColors.accent else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.18f))
                                    .clickable { if (selected.value.contains(index)) selected.value = selected.value - index else selected.value = selected.value + index },
                                contentAlignment = Alignment.Center,
                            ) { if (position >= 0) Text("${position + 1}", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton({ selected.value = emptyList() }, content = { Text(stringResource(R.string.clear)) })
            // Indices are joined with no separator, so [0, 4, 8, 5] becomes "0485". The button
            // stays disabled below four cells, and the selection is kept after submitting until
            // Clear is pressed.
            TextButton({ onComplete(selected.value.joinToString("")) }, enabled = selected.value.size >= 4, content = { Text(stringResource(R.string.unlock)) })
        }
    }
}

// ---- numeric PIN unlock ----

@Composable
fun PinLock(pin: String, error: Boolean, onChange: (String) -> Unit, onBackspace: () -> Unit, onSubmit: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Shows at least four dots, plus one for each digit beyond four: "123456" shows six
            // filled dots, and "12" shows two filled and two empty.
            repeat(maxOf(4, pin.length)) { i ->
                Box(Modifier.size(14.dp).clip(CircleShape).background(if (i < pin.length) AppColors.accent else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.25f)))
            }
        }
        Spacer(Modifier.height(28.dp))
        // An empty label is a blank, non-clickable cell that keeps 0 centred under 8; "<" is the
        // backspace key.
        listOf(listOf("1","2","3"), listOf("4","5","6"), listOf("7","8","9"), listOf("", "0", "<")).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                row.forEach { key ->
                    Box(
                        Modifier.size(66.dp).clip(CircleShape)
                            .then(if (key.isNotEmpty()) Modifier.accentSurface(33.dp) else Modifier)
                            .clickable(enabled = key.isNotEmpty()) {
                                // onChange receives the pressed key only
                                if (key == "<") onBackspace() else onChange(key)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // An empty key draws nothing, "<" draws the backspace icon, and any other
                        // key draws its digit.
                        if (key == "") {} else if (key == "<") Icon(Icons.Filled.Backspace, contentDescription = stringResource(R.string.deleteAccount), tint = MaterialTheme.colorScheme.onSurface, modifier = Modifier.size(24.dp))
                        else Text(key, fontSize = 26.sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        Spacer(Modifier.height(4.dp))
        // Submitting needs at least four digits; no upper limit on length is set here.
        TextButton(onSubmit, enabled = pin.length >= 4, content = { Text(stringResource(R.string.unlock)) })
    }
}

/** Reads a Boolean held in [state] (a toggle flag of the lock and pattern screens). */
fun isStateTrue(state: State<*>): Boolean = state.value as Boolean
