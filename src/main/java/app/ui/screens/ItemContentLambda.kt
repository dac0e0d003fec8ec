/*
 * Renders one of three Compose UIs from a single holder: a registration form, a contact action
 * sheet, or a Tor settings card. Each constructor sets kind to 0, 1 or 2 and stores its arguments
 * in the same eight untyped fields, each constructor using its own mapping. invoke casts its
 * single argument and sends control to the matching private composable, which casts the fields
 * back to their real types. The fields are never reassigned, so all changes flow through the
 * caller-owned State objects and the view model calls. Each constructor's slot mapping must match
 * its renderer's casts, because a mismatch only fails as a ClassCastException during composition.
 */
package app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.tor.CircuitInfo
import app.tor.TorStatus
import app.ui.compose.AvatarImage
import app.ui.compose.GradientButton
import app.ui.compose.PasswordMatchIndicator
import app.ui.compose.PasswordStrengthMeter
import app.ui.compose2.sheetAction
import app.ui.screens2.SettingsClickItem
import app.ui.screens2.SettingsSwitchItem
import app.ui.screens2.openNetworkCheck
import app.ui.screens2.TorSettingsItem
import app.ui.screens2.TorStatusDetails
import app.ui.theme.Accent
import app.ui.theme.drawAuthBackground
import app.ui.theme.glassCard
import app.ui.theme.isAppInDarkTheme
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * Composable content shared by the register screen body, the home contact sheet
 * and the settings Tor card; [kind] selects which one is drawn.
 */
class ItemContentLambda {
    /**
     * Selects the renderer in invoke: 0 is the register form, 1 the contact sheet, and any other
     * value the settings card, since that branch is an else.
     */
    val kind: Int
    /**
     * The slot fields hold different types depending on kind. For example, primary is an
     * AuthViewModel for kind 0, a User for kind 1 and a SettingsViewModel for kind 2. Read a slot
     * only through the cast in the renderer for the same kind.
     */
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?
    val quaternary: Any?
    val callback: Any?
    val extraA: Any?
    val extraB: Any?
    val extraC: Any?

    constructor(
        viewModel: AuthViewModel,
        username: MutableState<String>,
        displayName: MutableState<String>,
        password: MutableState<String>,
        confirmPassword: MutableState<String>,
        acceptTerms: MutableState<Boolean>,
        registerState: State<AuthViewModel.RegisterState>,
        onSignIn: () -> Unit
    ) {
        // The username, display name and password states go into extraA, extraB and extraC, while
        // the confirmation goes into secondary. registerContent reads them back from exactly these
        // slots.
        kind = 0
        primary = viewModel; extraA = username; extraB = displayName; extraC = password
        secondary = confirmPassword; tertiary = acceptTerms; quaternary = registerState; callback = onSignIn
    }

    /**
     * The unblock and delete messages arrive as plain Strings because the Toast calls run inside
     * click handlers, where the composable stringResource cannot be called.
     */
    constructor(
        contact: User,
        viewModel: HomeViewModel,
        context: Context,
        unblockMessage: String,
        deleteMessage: String,
        showSheet: MutableState<Boolean>,
        reportTarget: MutableState<User?>,
        blockTarget: MutableState<User?>
    ) {
        // For this kind, callback holds the delete message String rather than a function, and
        // settingsCardContent and registerContent never see it.
        kind = 1
        primary = contact; secondary = viewModel; tertiary = context; quaternary = unblockMessage
        callback = deleteMessage; extraA = showSheet; extraB = reportTarget; extraC = blockTarget
    }

    /**
     * The State parameters are stored unread, and their values are read during rendering, so
     * recomposition picks up changes. torDetails and torProgress are typed Any? here and are
     * narrowed to CircuitInfo? and String? only at the point of use.
     */
    constructor(
        viewModel: SettingsViewModel,
        torStatus: State<TorStatus>,
        context: Context,
        onBlockedClick: () -> Unit,
        torExpanded: State<Boolean>,
        torDetails: State<Any?>,
        torProgress: State<Any?>,
        autoDownloadEnabled: State<Boolean>
    ) {
        // kind 2 is the only value this constructor sets, but invoke would route any kind other
        // than 0 or 1 here as well.
        kind = 2
        primary = viewModel; quaternary = torStatus; extraA = context; callback = onBlockedClick
        extraB = torExpanded; extraC = torDetails; secondary = torProgress
        tertiary = autoDownloadEnabled
    }

    /**
     * p1 must be a PaddingValues when kind is 0 and a ColumnScope otherwise. For example, kind 1
     * with a ColumnScope draws the contact sheet, while kind 0 with a ColumnScope throws on the
     * cast.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke(p1: Any?) {
        when (kind) {
            0 -> registerContent(p1 as PaddingValues)
            1 -> homeSheetContent(p1 as ColumnScope)
            else -> settingsCardContent(p1 as ColumnScope)
        }
    }

    /**
     * Draws a scrolling form whose text fields and switch write straight into the caller's
     * MutableStates. The form submits by calling viewModel.register with the same five current
     * values, both from the keyboard Done action and from the button.
     */
    @androidx.compose.runtime.Composable
    private fun registerContent(padding: PaddingValues) {
        // These unchecked casts mirror the first constructor's slot mapping and must change
        // together with it.
        val viewModel = primary as AuthViewModel
        val username = extraA as MutableState<String>
        val displayName = extraB as MutableState<String>
        val password = extraC as MutableState<String>
        val confirmPassword = secondary as MutableState<String>
        val acceptTerms = tertiary as MutableState<Boolean>
        val state = quaternary as State<AuthViewModel.RegisterState>
        val onSignIn = callback as () -> Unit
        // The dark-theme flag is read here during composition and captured by the drawBehind
        // lambda below.
        val isDark = isAppInDarkTheme()
        val colors = androidx.compose.material3.MaterialTheme.colorScheme
        // drawBehind comes before padding(padding), so the auth background covers the full size,
        // including the area that the scaffold padding insets the content from.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind { drawAuthBackground(isDark) }
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            authHeader()
            Spacer(Modifier.height(16.dp))
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(R.string.auth_create_account),
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.headlineMedium
            )
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(R.string.auth_whether_securely),
                modifier = Modifier.padding(top = 4.dp),
                color = colors.onSurfaceVariant,
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(24.dp))
            // The first three fields use ImeAction.Next. Only the confirmation field uses Done and
            // carries an onImeAction handler.
            authField(
                username.value,
                { username.value = it },
                androidx.compose.ui.res.stringResource(R.string.auth_username),
                Icons.Default.Person,
                imeAction = ImeAction.Next
            )
            Spacer(Modifier.height(14.dp))
            authField(
                displayName.value,
                { displayName.value = it },
                androidx.compose.ui.res.stringResource(R.string.auth_display_name),
                Icons.Default.Person,
                imeAction = ImeAction.Next
            )
            Spacer(Modifier.height(14.dp))
            authField(
                password.value,
                { password.value = it },
                androidx.compose.ui.res.stringResource(R.string.auth_password),
                Icons.Default.Lock,
                isPassword = true,
                imeAction = ImeAction.Next
            )
            // The strength meter appears only once the password has at least one character, so an
            // empty password shows no meter and no extra spacer.
            if (password.value.length > 0) {
                Spacer(Modifier.height(8.dp))
                PasswordStrengthMeter(password.value, null, true, false)
            }
            Spacer(Modifier.height(14.dp))
            // Pressing Done on this field submits the form through the same register call as the
            // button below.
            authField(
                confirmPassword.value,
                { confirmPassword.value = it },
                androidx.compose.ui.res.stringResource(R.string.auth_confirm_password),
                Icons.Default.Lock,
                isPassword = true,
                imeAction = ImeAction.Done,
                onImeAction = {
                    viewModel.register(
                        username.value, displayName.value, password.value, confirmPassword.value, acceptTerms.value
                    )
                }
            )
            // The match indicator compares password with confirmation, and it is shown only after
            // the confirmation field is non-empty.
            if (confirmPassword.value.length > 0) {
                Spacer(Modifier.height(4.dp))
                PasswordMatchIndicator(password.value, confirmPassword.value, null)
            }
            Spacer(Modifier.height(18.dp))
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.fillMaxWidth().glassCard(18).padding(16.dp)
            ) {
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f)) {
                        androidx.compose.material3.Text(
                            text = androidx.compose.ui.res.stringResource(R.string.auth_terms_title),
                            color = colors.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = androidx.compose.material3.MaterialTheme.typography.titleSmall
                        )
                        androidx.compose.material3.Text(
                            text = androidx.compose.ui.res.stringResource(R.string.auth_terms_body),
                            color = colors.onSurfaceVariant,
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                        )
                    }
                    // The switch writes acceptTerms, and that value is passed as the last argument
                    // to register. The unchecked thumb, track and border use fixed colors rather
                    // than the theme.
                    androidx.compose.material3.Switch(
                        checked = acceptTerms.value,
                        onCheckedChange = { acceptTerms.value = it },
                        colors = androidx.compose.material3.SwitchDefaults.colors(
                            checkedThumbColor = androidx.compose.ui.graphics.Color.White,
                            checkedTrackColor = Accent,
                            checkedBorderColor = Accent,
                            uncheckedThumbColor = androidx.compose.ui.graphics.Color(0xFFC6CAD3),
                            uncheckedTrackColor = androidx.compose.ui.graphics.Color(0xFF353A45),
                            uncheckedBorderColor = androidx.compose.ui.graphics.Color(0xFF5E626D)
                        )
                    )
                }
                Spacer(Modifier.height(8.dp))
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.tos_agreement),
                    color = colors.onSurfaceVariant,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(22.dp))
            // enabled and isLoading come from the same Loading check, so the button is disabled
            // and shows progress exactly while the state is Loading. Any other state, such as an
            // error, leaves it clickable.
            GradientButton(
                text = androidx.compose.ui.res.stringResource(R.string.auth_create_account),
                modifier = Modifier.testTag("reg_submit"),
                enabled = state.value !is AuthViewModel.RegisterState.Loading,
                isLoading = state.value is AuthViewModel.RegisterState.Loading,
                onClick = {
                    viewModel.register(
                        username.value, displayName.value, password.value, confirmPassword.value, acceptTerms.value
                    )
                }
            )
            Spacer(Modifier.height(18.dp))
            androidx.compose.foundation.layout.Row(
                horizontalArrangement = Arrangement.Center
            ) {
                // A space is appended so that the plain text and the clickable sign-in text in
                // this row read as one phrase.
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.auth_already_have) + " ",
                    color = colors.onSurfaceVariant
                )
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.auth_sign_in),
                    color = Accent,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onSignIn.invoke() }
                )
            }
            Spacer(Modifier.height(18.dp))
            zeroKnowledgePill(
                androidx.compose.ui.res.stringResource(R.string.auth_zk_pill),
                Icons.Default.Lock
            )
        }
    }

    /**
     * Each action performs its effect and then sets showSheet to false to close the sheet. Report
     * and block only store the contact in reportTarget or blockTarget and leave the follow-up to
     * whatever observes those states. Pin, unblock, clear and delete call the view model directly.
     */
    @androidx.compose.runtime.Composable
    private fun homeSheetContent(scope: ColumnScope) {
        val contact = primary as User
        val viewModel = secondary as HomeViewModel
        val context = tertiary as Context
        val unblockMessage = quaternary as String
        val deleteMessage = callback as String
        val showSheet = extraA as MutableState<Boolean>
        val reportTarget = extraB as MutableState<User?>
        val blockTarget = extraC as MutableState<User?>
        val colors = androidx.compose.material3.MaterialTheme.colorScheme
        // Only the bottom gets padding, 28 dp. Horizontal insets are applied per row and per
        // divider instead.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 28.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // header
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AvatarImage(
                    avatarUri = contact.avatar,
                    initials = contact.initials,
                    size = 48.dp
                )
                Spacer(Modifier.width(14.dp))
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start
                ) {
                    androidx.compose.material3.Text(
                        text = contact.displayName,
                        fontWeight = FontWeight.Bold,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = androidx.compose.material3.MaterialTheme.typography.titleMedium
                    )
                    // Chooses the online or offline label from contact.isOnline. It reflects the
                    // contact's value at the time of composition.
                    val statusLabel = if (contact.isOnline) R.string.status_online else R.string.status_offline
                    androidx.compose.material3.Text(
                        text = androidx.compose.ui.res.stringResource(statusLabel),
                        color = colors.onSurfaceVariant,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            androidx.compose.material3.HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))

            // The label depends on isFavorite, but the click always calls toggleFavorite. The same
            // action therefore pins an unpinned contact and unpins a pinned one.
            val pinLabel = if (contact.isFavorite) R.string.action_unpin else R.string.action_pin
            sheetAction(
                icon = Icons.Default.PushPin,
                label = androidx.compose.ui.res.stringResource(pinLabel),
                onClick = {
                    viewModel.toggleFavorite(contact.id)
                    showSheet.value = false
                }
            )
            // Reporting does not call the view model here. It records the contact in reportTarget
            // and closes the sheet.
            sheetAction(
                icon = Icons.Outlined.Flag,
                label = androidx.compose.ui.res.stringResource(R.string.action_report),
                onClick = {
                    reportTarget.value = contact
                    showSheet.value = false
                }
            )
            // A blocked contact gets an immediate unblock with a toast. An unblocked contact gets
            // a block action in the error tint that only sets blockTarget, with no view model
            // call.
            if (contact.isBlocked) {
                sheetAction(
                    icon = Icons.Default.Block,
                    label = androidx.compose.ui.res.stringResource(R.string.action_unblock),
                    onClick = {
                        viewModel.unblockContact(contact.id)
                        Toast.makeText(context, unblockMessage, Toast.LENGTH_SHORT).show()
                        showSheet.value = false
                    }
                )
            } else {
                sheetAction(
                    icon = Icons.Default.Block,
                    label = androidx.compose.ui.res.stringResource(R.string.action_block),
                    onClick = {
                        blockTarget.value = contact
                        showSheet.value = false
                    },
                    tint = colors.error
                )
            }
            androidx.compose.material3.HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
            // The second argument to wipeContact is false for clear chat and true for delete
            // conversation. Only the delete path shows a toast.
            sheetAction(
                icon = Icons.Outlined.Delete,
                label = androidx.compose.ui.res.stringResource(R.string.action_clear_chat),
                onClick = {
                    viewModel.wipeContact(contact.id, false)
                    showSheet.value = false
                }
            )
            sheetAction(
                icon = Icons.Default.DeleteForever,
                label = androidx.compose.ui.res.stringResource(R.string.action_delete_conversation),
                onClick = {
                    viewModel.wipeContact(contact.id, true)
                    Toast.makeText(context, deleteMessage, Toast.LENGTH_SHORT).show()
                    showSheet.value = false
                },
                tint = colors.error
            )
        }
    }

    /**
     * Emits its items directly into the caller's ColumnScope instead of wrapping them in its own
     * Column, so they stack inside the caller's card. The scope is needed for the column form of
     * AnimatedVisibility.
     */
    @androidx.compose.runtime.Composable
    private fun settingsCardContent(scope: ColumnScope) {
        val viewModel = primary as SettingsViewModel
        val statusState = quaternary as State<TorStatus>
        val expandedState = extraB as State<Boolean>
        val context = extraA as Context
        val onBlockedClick = callback as () -> Unit
        val detailsState = extraC as State<Any?>
        val progressState = secondary as State<Any?>
        val autoDownloadState = tertiary as State<Boolean>

        // Passes the current status, the expanded flag and a reference to setProxyEnabled. The
        // trailing lambda asks the view model for a new identity.
        TorSettingsItem(statusState.value, expandedState.value, viewModel::setProxyEnabled) {
            viewModel.requestNewIdentity()
        }
        // The details expand vertically when the expanded state becomes true and shrink away when
        // it becomes false.
        scope.AnimatedVisibility(
            visible = expandedState.value,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            // detailsState must hold a CircuitInfo or null, and progressState a String or null.
            // Any other value throws here while the details are visible.
            TorStatusDetails(statusState.value, detailsState.value as CircuitInfo?, progressState.value as String?)
        }
        androidx.compose.material3.HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.Download,
            androidx.compose.ui.res.stringResource(R.string.settings_auto_download),
            androidx.compose.ui.res.stringResource(R.string.settings_auto_download_sub),
            autoDownloadState.value,
            { viewModel.setAutoDownloadMedia(it) }
        )
        androidx.compose.material3.HorizontalDivider()
        val torNetworkTitle = androidx.compose.ui.res.stringResource(R.string.settings_tor_network)
        // Only TorStatus.Connected gives the connected subtitle. Every other status value shows
        // the stopped text.
        val torStatusSubtitle = if (statusState.value is TorStatus.Connected)
            androidx.compose.ui.res.stringResource(R.string.settings_tor_status_connected)
        else androidx.compose.ui.res.stringResource(R.string.settings_tor_status_stopped)
        // The click reads statusState.value when it runs, so openNetworkCheck receives the status
        // at the moment of the tap.
        SettingsClickItem(
            Icons.Default.NetworkCheck,
            torNetworkTitle,
            torStatusSubtitle,
            { openNetworkCheck(context, statusState.value) }
        )
        androidx.compose.material3.HorizontalDivider()
        // The caller's onBlockedClick is passed through unchanged as the click handler.
        SettingsClickItem(
            Icons.Default.Block,
            androidx.compose.ui.res.stringResource(R.string.settings_blocked),
            androidx.compose.ui.res.stringResource(R.string.settings_blocked_sub),
            onBlockedClick
        )
    }
}
