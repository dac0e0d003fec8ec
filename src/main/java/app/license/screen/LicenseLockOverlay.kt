/*
 * Renders the license gate in Compose: a blocking full-screen dialog while the license is locked,
 * and a compact status and activation card for the settings sheet. Both read the license status
 * flow and the billing readiness flow from a LicenseViewModel. Typed codes go to launchActivation
 * on a remembered coroutine scope, with a busy flag that is set before the call and cleared in its
 * callback. Billing state picks one of three outcomes: a Play subscribe card, a button that opens
 * a website, or nothing while billing is loading. PlaySubscribeCard, openExternalUrl and the
 * colors and keyboard options at the top are shared by both screens.
 */
package app.license.screen

import androidx.hilt.navigation.compose.hiltViewModel
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tortara.app.R
import app.billing.BillingManager
import com.tortara.app.billing.PlayLoading
import com.tortara.app.billing.PlayUnavailable
import app.billing.ReadyState
import com.tortara.app.licensing.LicenseActive
import com.tortara.app.licensing.LicenseLocked
import com.tortara.app.licensing.LicenseManager
import com.tortara.app.licensing.LicenseUnavailable
import com.tortara.app.ui.compose.KeyboardDefaults
import com.tortara.app.ui.screens.license.LicenseViewModel

/**
 * Palette shared by the lock and settings screens; FieldFocusedColor is passed as the unfocused
 * border color of both code fields.
 */
val ScreenBackgroundColor = Color(0xFF0D0E12)
val FieldContainerColor = Color(0xFF1B1E27)
val FieldFocusedColor = Color(0xFF262A36)
val AccentColor = Color(0xFF6E8AE8)
val AccentEndColor = Color(0xFF4E68D6)
val SecondaryTextColor = Color(0xFF8B92A6)
val ErrorTextColor = Color(0xFFE86E7A)
/**
 * Keyboard options for both code fields: automatic capitalization is turned off, and the IME
 * options come from KeyboardDefaults.
 */
val TextFieldKeyboardOptions = KeyboardOptions(
    capitalization = KeyboardCapitalization.None,
    platformImeOptions = KeyboardDefaults.platformImeOptions,
)

/**
 * Blocking, non-dismissable license dialog. Shown only when [show] is set and the
 * license status is locked; it hosts [LicenseLockContent].
 */
@Composable
fun LicenseLockOverlay(show: Boolean, viewModel: LicenseViewModel = viewModel()) {
    // Returning before any effect or state read means that with show false no refresh, polling or
    // status collection starts; when show turns false the effects leave composition and are
    // cancelled.
    if (!show) return
    // Collecting status recomposes the overlay when the license changes, so a switch away from
    // LicenseLocked reaches the early return below and removes the dialog.
    val status by viewModel.manager.status.collectAsState()
    // Keyed on show, which is always true past the early return, so the readiness refresh runs
    // once each time the overlay enters composition.
    LaunchedEffect(show) { if (show) viewModel.billing.refreshReady() }
    // Keyed on Unit, so the forced refresh runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.manager.refresh(force = true) }
    // Republishes the state every minute, so a trial that ends while the app is open locks it.
    LaunchedEffect(Unit) { pollLicenseStatus(viewModel) }
    val isLocked = status is LicenseLocked

    DisposableEffect(isLocked) {
        onDispose { }
    }
    // The as? cast ends composition here for any status other than LicenseLocked, after the
    // effects above have already been launched, so they keep running while no dialog is shown.
    val locked = status as? LicenseLocked ?: return

    // onDismissRequest is empty and back-press and outside-click dismissal are off, so the dialog
    // only goes away when status stops being LicenseLocked; with platform width and system-window
    // fitting off, the content covers the whole window and handles insets itself.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Passes the narrowed locked value, so the content reads trialDays and landingUrl without
        // casting again.
        LicenseLockContent(viewModel.manager, viewModel.billing, locked)
    }
}

/**
 * The full-screen lock content: header, activation field, Play subscription (or a
 * website fallback when Play is unavailable) and a closing note. The background
 * fills the viewport and the content scrolls vertically.
 */
@Composable
fun LicenseLockContent(
    licenseManager: LicenseManager,
    billing: BillingManager,
    locked: LicenseLocked,
) {
    // context opens URLs, and its Activity cast is handed to launchPurchaseFlow; when the
    // composition context is not itself an Activity, that argument is null.
    val context = LocalContext.current
    val activity = context as? Activity
    val purchaseState by billing.readyStateFlow.collectAsState()
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the typed code, the busy flag and the message across configuration
    // changes such as rotation.
    var code by rememberSaveable { mutableStateOf("") }
    var busy by rememberSaveable { mutableStateOf(false) }
    var message by rememberSaveable { mutableStateOf("") }
    Box(
        modifier = Modifier.fillMaxSize().background(ScreenBackgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // Vertical scrolling together with IME and system-bar padding keeps the field and buttons
        // reachable when the keyboard is open on a short screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .systemBarsPadding()
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo tile: a 72dp rounded square filled with the accent gradient, holding one
            // letter.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .background(
                        Brush.linearGradient(listOf(AccentColor, AccentEndColor)),
                        RoundedCornerShape(20.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text("N", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.height(22.dp))
            Text(
                stringResource(R.string.license_title),
                color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))
            // The body string takes locked.trialDays as its format argument.
            Text(
                stringResource(R.string.license_lock_body, locked.trialDays),
                color = SecondaryTextColor, fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 21.sp,
            )
            Spacer(Modifier.height(24.dp))
            OutlinedTextField(
                value = code,
                onValueChange = { code = it; message = "" },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White, fontFamily = FontFamily.Monospace),
                placeholder = { Text(stringResource(R.string.license_paste_placeholder), color = SecondaryTextColor) },
                keyboardOptions = TextFieldKeyboardOptions,
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = FieldContainerColor, unfocusedContainerColor = FieldContainerColor,
                    focusedBorderColor = AccentColor, unfocusedBorderColor = FieldFocusedColor,
                ),
            )
            Spacer(Modifier.height(14.dp))
            // stringResource is composable and cannot be called inside onClick, so every error
            // text is resolved here during composition and passed to launchActivation as a plain
            // string.
            val deviceLimitMessage = stringResource(R.string.license_error_device_limit)
            val revokedMessage = stringResource(R.string.license_error_revoked)
            val activationFailedMessage = stringResource(R.string.license_error_activation_failed)
            val expiredMessage = stringResource(R.string.license_error_expired)
            val invalidCodeMessage = stringResource(R.string.license_error_invalid_code)
            val networkMessage = stringResource(R.string.license_error_network)
            // Disabled while a request is in flight or while the field is empty or whitespace
            // only; for example "   " keeps it disabled. This stops a second activation from
            // starting before the first callback runs.
            val canActivate = !busy && code.isNotBlank()
            Button(
                onClick = {
                    busy = true
                    scope.launchActivation(
                        licenseManager, code,
                        deviceLimitMessage, revokedMessage, activationFailedMessage,
                        invalidCodeMessage, networkMessage, expiredMessage,
                    ) { message = it; busy = false }
                },
                enabled = canActivate,
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentColor, contentColor = Color.White),
            ) { Text(if (busy) stringResource(R.string.license_activating) else stringResource(R.string.license_activate)) }
            Spacer(Modifier.height(10.dp))
            // ReadyState shows the Play card, PlayUnavailable shows a button that opens
            // locked.landingUrl externally, and PlayLoading renders nothing, so no purchase
            // control appears until readiness is known.
            when (val state = purchaseState) {
                is ReadyState -> PlaySubscribeCard(state, { billing.launchPurchaseFlow(activity) })
                PlayUnavailable -> OutlinedButton(
                    onClick = { openExternalUrl(context, locked.landingUrl) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                ) { Text(stringResource(R.string.license_buy_online)) }
                PlayLoading -> {}
            }
            // message holds whatever text launchActivation reported; this screen shows it only in
            // the error color.
            if (message.isNotBlank()) {
                Spacer(Modifier.height(14.dp))
                Text(message, color = ErrorTextColor, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            // Without Play, point the user to the website instead.
            if (purchaseState is PlayUnavailable) {
                Spacer(Modifier.height(20.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(FieldContainerColor, RoundedCornerShape(14.dp))
                        .padding(16.dp),
                ) {
                    Text(
                        stringResource(R.string.license_no_play_title),
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.license_no_play_body),
                        color = SecondaryTextColor, fontSize = 13.sp, lineHeight = 19.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        locked.landingUrl.removePrefix("https://").removePrefix("http://"),
                        modifier = Modifier.clickable { openExternalUrl(context, locked.landingUrl) },
                        color = AccentColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline,
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
            // A closing note in small secondary text, shown under every billing state.
            Text(
                stringResource(R.string.license_keyboard_note),
                color = SecondaryTextColor, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 17.sp,
            )
        }
    }
}

/**
 * The Google-Play subscribe card, shown whenever Play billing is ready.
 */
@Composable
fun PlaySubscribeCard(
    readyState: ReadyState,
    onSubscribe: () -> Unit,
) {
    // Vertical gradient drawn behind the card, clipped to the same 16dp rounded shape.
    val g2Brush = Brush.verticalGradient(listOf(Color(0xFF232945), Color(0xFF1A1E2E)))
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(g2Brush, RoundedCornerShape(16.dp))
            .padding(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.license_sub_headline), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // A positive trialDays selects the trial perks string formatted with that count, for
        // example 7 gives the trial variant with 7; zero or negative uses the plain perks string.
        val perk = if (readyState.trialDays > 0) {
            stringResource(R.string.license_sub_perks_trial, readyState.trialDays)
        } else {
            stringResource(R.string.license_sub_perks)
        }
        Text(perk, color = SecondaryTextColor, fontSize = 13.sp, lineHeight = 19.sp)
        // With a blank priceText the price row and its spacer are skipped entirely, rather than
        // formatting the price string with an empty value.
        if (readyState.priceText.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.license_sub_from_price, readyState.priceText), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(14.dp))
        // The click goes straight to the caller's onSubscribe; both screens pass a lambda that
        // calls billing.launchPurchaseFlow.
        Button(
            onClick = onSubscribe,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccentColor, contentColor = Color.White),
        ) { Text(stringResource(R.string.license_sub_button), fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.license_sub_terms),
            color = SecondaryTextColor, fontSize = 11.sp, textAlign = TextAlign.Center,
            lineHeight = 16.sp, modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Compact license status and activation UI used inside the settings sheet. */
@Composable
fun LicenseSettingsCard(viewModel: LicenseViewModel = hiltViewModel()) {
    // Unlike the overlay, this card shows every status, so nothing here is gated on LicenseLocked.
    val status by viewModel.manager.status.collectAsState()
    val context = LocalContext.current
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    var code by rememberSaveable { mutableStateOf("") }
    var busy by rememberSaveable { mutableStateOf(false) }
    var message by rememberSaveable { mutableStateOf("") }
    var success by rememberSaveable { mutableStateOf(false) }
    // An active status shows the expiry date from formatEpochDate, or a dash when that returns
    // null, inside the trial or paid string chosen by s.trial; locked and unavailable each map to
    // a fixed string.
    val summary = when (val s = status) {
        is LicenseActive ->
            (LicenseManager.formatEpochDate(s.expiryMillis) ?: "\u2014").let { if (s.trial) stringResource(R.string.license_trial_until, it) else stringResource(R.string.license_active_until, it) }
        is LicenseLocked -> stringResource(R.string.license_locked_status)
        LicenseUnavailable -> stringResource(R.string.license_status_unavailable)
    }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(summary, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // Reads the code saved under the "lic_code" key straight from the manager's store on each
        // recomposition; a blank or missing value hides the line.
        val stored = viewModel.manager.store.getString("lic_code")?.takeIf { it.isNotBlank() }
        if (stored != null) {
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.license_stored_code, stored), color = SecondaryTextColor, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = code, onValueChange = { code = it; message = "" }, modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface, fontFamily = FontFamily.Monospace),
            placeholder = { Text(stringResource(R.string.license_paste_placeholder), color = SecondaryTextColor) },
            keyboardOptions = TextFieldKeyboardOptions, singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = AccentColor, unfocusedBorderColor = FieldFocusedColor),
        )
        Spacer(Modifier.height(10.dp))
        // Same guard as the lock screen: no new activation while one is running or while the field
        // is blank.
        val canActivate = !busy && code.isNotBlank()
        Button(
            onClick = {
                busy = true
                scope.launchActivation(viewModel.manager, code, context) { text, ok -> message = text; success = ok; busy = false }
            },
            enabled = canActivate, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccentColor, contentColor = Color.White),
        ) { Text(if (busy) stringResource(R.string.license_activating) else stringResource(R.string.license_activate)) }
        Spacer(Modifier.height(8.dp))
        // Billing readiness is collected here as well, so this card updates on its own when Play
        // becomes ready or unavailable.
        val purchaseState by viewModel.billing.readyStateFlow.collectAsState()
        when (val state = purchaseState) {
            is ReadyState -> PlaySubscribeCard(state, { viewModel.billing.launchPurchaseFlow(activity) })
            // The website target comes from resolveLandingUrl, since this card has no
            // LicenseLocked value to read a landingUrl from.
            PlayUnavailable -> OutlinedButton(
                onClick = { openExternalUrl(context, viewModel.manager.resolveLandingUrl()) },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text(stringResource(R.string.license_buy_online)) }
            PlayLoading -> {}
        }
        // success chooses a green color for a positive result and ErrorTextColor otherwise; the
        // message is cleared by the next edit.
        if (message.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(message, color = if (success) Color(0xFF4EC98A) else ErrorTextColor, fontSize = 13.sp) }
        // Same scheme-stripped link as the lock screen, but resolveLandingUrl is called again both
        // for the label and inside the click handler.
        if (purchaseState is PlayUnavailable) { Spacer(Modifier.height(10.dp)); Text(viewModel.manager.resolveLandingUrl().removePrefix("https://").removePrefix("http://"), color = AccentColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textDecoration = TextDecoration.Underline, modifier = Modifier.clickable { openExternalUrl(context, viewModel.manager.resolveLandingUrl()) }) }
    }
}

/**
 * Shared by both screens to open a URL in whatever app handles ACTION_VIEW.
 */
fun openExternalUrl(context: android.content.Context, url: String) {
    // runCatching absorbs any exception from startActivity, such as no app handling the URL, so
    // the tap does nothing instead of crashing; FLAG_ACTIVITY_NEW_TASK lets the start work from a
    // context that is not an Activity.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
