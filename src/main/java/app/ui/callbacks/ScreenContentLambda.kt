/*
 * Renders one of several Compose screen bodies, chosen by the integer kind, from two untyped
 * values: captured and extra. Each branch casts captured and extra to the types it needs, so the
 * caller must pair each kind with matching objects. Kind 0 builds the main activity body: the
 * navigation host, then the lock overlays, then at most one contact or group-join request dialog
 * and a group-added dialog. Kinds 1 to 6 and the fallback each draw one smaller piece: the emoji
 * picker, the app lock screen, the waiting-call banner, a chat button, the license lock, the
 * bottom bar and a settings logout button. Callbacks are wrapped in remember so they survive
 * recomposition.
 */
package app.ui.callbacks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.screens.AppLockOverlay
import app.ui.screens.AppLockScreen
import app.call.ui.CallComposables
import app.call.ui.CallControlAction
import app.call.WaitingCall
import app.ui.chat.ChatComposableSingletons
import com.tortara.app.R
import com.tortara.app.licensing.LicenseLocked
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.navigation.TypexNavHost
import com.tortara.app.ui.screens.license.LicenseViewModel
import com.tortara.app.ui.viewmodel.AppLockViewModel
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.CallViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ContactRequestViewModel
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel
import components.EmojiGridContent
import components.EmojiTabsContent
import app.ui.compose.GroupAddedDialog
import components.IncomingRequestDialog
import app.ui.compose.SetIntStateAction
import app.ui.compose.StateUpdateAction
import app.dispatch.DispatchLambda
import app.license.screen.LicenseLockContent
import app.license.screen.LicenseLockOverlay
import mainscreen.BottomNavItem
import mainscreen.bottomBarTab
import profile.SettingsAction
import app.ui.screens2.SettingsLogoutLabel
import theme.AppColors
import app.serialization.ActionThunk

/** Composable content blocks of several screens, selected by [kind]. */
class ScreenContentLambda(
    val kind: Int,
    val captured: Any,
    val extra: Any,
) {
    /**
     * Mismatched captured or extra values throw ClassCastException at the cast, because the
     * generic casts to function and state types are unchecked and are only suppressed here, not
     * verified.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Kinds 0 through 6 have their own branches; every other value, negative ones included,
        // falls to the logout button branch.
        when (kind) {
        0 -> (captured as MainActivity).run {
            // These delegated reads subscribe this composition to the activity's state holders, so
            // a change to the chat or call fields recomposes the whole kind 0 body.
            val chatId by chatIdState
            val currentCallId by callIdState
            val isIncomingCall by isIncomingCallState
            val isVideo by isVideoState
            val fromUserId by fromUserIdState
            val answerCall by answerCallState
            // The same controller goes to the nav host and to the group-added open action, so that
            // action acts on the host shown here.
            val navController = rememberNavController()
            TypexNavHost(
                navController = navController,
                chatId = chatId,
                callId = currentCallId ?: "",
                isIncoming = isIncomingCall,
                isVideo = isVideo,
                fromUserId = fromUserId,
                answerCall = answerCall,
                onCallEnded = remember(this) { DispatchLambda(this, 3) as () -> Unit },
            )
            // Keyed on Unit, so pendingNavRoute is cleared once when this content first enters
            // composition and not again on recomposition.
            LaunchedEffect(Unit) { pendingNavRoute = null }
            val authVm: AuthViewModel = hiltViewModel()
            // The overlays below take the login flag as collected state, so they recompose when
            // the auth view model emits a new value.
            val isLoggedIn by authVm.isLoggedIn.collectAsState()
            AppLockOverlay(isLoggedIn)
            LicenseLockOverlay(isLoggedIn)
            val vm: ContactRequestViewModel = hiltViewModel()
            val pendingList by vm.pending.collectAsState()
            // Keyed on Unit, so the collector is not restarted on recomposition; each auto-added
            // contact gets its own snackbar, shown in turn.
            LaunchedEffect(Unit) {
                vm.accepted.collect { added ->
                    snackbar.showSnackbar(getString(R.string.contact_request_added, added))
                }
            }
            // Only the head of the pending list gets a dialog. With pending [A, B], A is shown;
            // once A leaves the list, B's dialog follows.
            pendingList.firstOrNull()?.let { req ->
                val ctx = LocalContext.current
                val acceptingStr = stringResource(R.string.accepting)
                IncomingRequestDialog(
                    req.displayName,
                    remember(vm, req, this, ctx, acceptingStr) {
                        // The keys include the context and the localized string, so a
                        // configuration change that alters either builds a fresh action.
                        ViewModelActionLambda(vm, req, this, ctx, acceptingStr, 0) as () -> Unit
                    },
                    remember(vm, req) { ActionThunk(1, vm, req) as () -> Unit },
                )
            }
            val groupJoinVm: GroupJoinRequestViewModel = hiltViewModel()
            val pendingJoinsList by groupJoinVm.pending.collectAsState()
            // Join requests wait while any contact request is pending, so at most one request
            // dialog is on screen. With contacts [A] and joins [J], only A shows; J appears once
            // the contact list is empty.
            if (pendingList.isEmpty()) {
                pendingJoinsList.firstOrNull()?.let { join ->
                    val approvingStr = stringResource(R.string.approving)
                    val titleStr = stringResource(R.string.group_join_request_title, join.joinerName, join.groupName)
                    val messageStr = stringResource(R.string.incoming_request)
                    val approveStr = stringResource(R.string.approve)
                    // Both callbacks are GroupJoinAction built with kinds 0 and 1 over the same
                    // view model and join, and they are rebuilt when either changes. All four
                    // strings are resolved here.
                    IncomingRequestDialog(
                        join.joinerName,
                        remember(groupJoinVm, join) { GroupJoinAction(groupJoinVm, join, 0) },
                        remember(groupJoinVm, join) { GroupJoinAction(groupJoinVm, join, 1) },
                        approvingStr,
                        titleStr,
                        messageStr,
                        approveStr,
                    )
                }
            }
            val groupAddedEvent by groupJoinVm.groupAdded.collectAsState()
            // The dialog stays while groupAdded holds a non-null event; dismissing it is left to
            // the two actions passed in.
            groupAddedEvent?.let { event ->
                GroupAddedDialog(
                    groupName = event.groupName,
                    onOpen = remember(groupJoinVm, navController) { GroupAddedAction(groupJoinVm, 0, navController) },
                    onDismiss = remember(groupJoinVm) { GroupAddedAction(groupJoinVm, 1) },
                )
            }
        }
        1 -> {
            // In this branch extra is the selected-tab index, shared by the tab row and the grid
            // so both follow one value.
            val pagerState = extra as MutableIntState
            val onEmojiSelected = captured as (String) -> Unit
            // Fixed at 300dp tall; the tab row takes its natural height and the grid gets the rest
            // through weight.
            Column(Modifier.fillMaxWidth().height(300.dp)) {
                TabRow(
                    selectedTabIndex = pagerState.intValue,
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = AppColors.tabContent,
                ) {
                    // EmojiTabsContent returns a callable that is invoked at once inside the
                    // TabRow scope.
                    EmojiTabsContent(pagerState, 0)()
                }
                // Eight fixed columns with 4dp gaps; the content builder is remembered on the
                // selection callback only.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(8),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    content = remember(onEmojiSelected) { EmojiGridContent(0, pagerState, onEmojiSelected) },
                )
            }
        }
        // Remembered with no keys, so the unlock action is built once and keeps the first extra it
        // saw.
        2 -> AppLockScreen(
            onUnlocked = remember { StateUpdateAction(extra as MutableState<*>, 4) as () -> Unit },
            vm = captured as AppLockViewModel,
        )
        // Banner for a waiting call: labels on the left take the free width, and two icon buttons
        // sit on the right.
        3 -> {
            val call = extra as WaitingCall
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(
                            if (call.isVideo) R.string.incoming_video_call
                            else R.string.incoming_voice_call,
                        ),
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // Shows at most the first eight characters of the caller id, so "abcdef1234"
                    // becomes "abcdef12"; shorter ids show whole.
                    Text(call.fromUserId.take(8), style = MaterialTheme.typography.titleMedium)
                }
                val callVm = captured as CallViewModel
                // Both buttons use CallControlAction on the same view model and differ only in
                // kind, 0 here and 8 below.
                IconButton(
                    onClick = remember(callVm) { CallControlAction(callVm, 0) as () -> Unit },
                    content = CallComposables.ongoingCallLambda as @Composable () -> Unit,
                )
                IconButton(
                    onClick = remember(callVm) { CallControlAction(callVm, 8) as () -> Unit },
                    content = CallComposables.conferenceLambda as @Composable () -> Unit,
                )
            }
        }
        4 -> {
            val chatVm = captured as ChatViewModel
            val onDone = extra as () -> Unit
            TextButton(
                onClick = remember(chatVm, onDone) { ActionThunk(13, chatVm, onDone) as () -> Unit },
                // lambda18 is the got-it label (ComposableLambdaDispatcher kind 15).
                content = { ChatComposableSingletons.lambda18.invoke(this, currentComposer, 0) },
            )
        }
        5 -> {
            val vm = captured as LicenseViewModel
            // The manager and billing objects come from the view model, while the locked state
            // comes from extra.
            LicenseLockContent(
                licenseManager = vm.manager,
                billing = vm.billing,
                locked = extra as LicenseLocked,
            )
        }
        6 -> Column(Modifier.fillMaxWidth()) {
            // A 1dp horizontal gradient rule at 55% alpha separates the bar from the content
            // above.
            Box(
                Modifier.fillMaxWidth().height(1.dp).background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFF6E8AE8).copy(alpha = 0.55f), Color(0xFF66A8EA).copy(alpha = 0.55f)),
                    ),
                ),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp).navigationBarsPadding()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                (captured as List<BottomNavItem>).forEachIndexed { index, item ->
                    val pagerState = extra as MutableIntState
                    // Each tab has weight 1f, so all items share the row width equally; the click
                    // action is remembered per state and index.
                    bottomBarTab(
                        item = item,
                        selected = pagerState.intValue == index,
                        onClick = remember(pagerState, index) { SetIntStateAction(index, pagerState, 1) as () -> Unit },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
        else -> {
            // Fallback branch: captured must be a no-argument callback and extra a MutableState,
            // both passed with kind 16 to SettingsAction.
            val onConfirm = captured as () -> Unit
            TextButton(
                onClick = remember(onConfirm) { SettingsAction(onConfirm, extra as MutableState<*>, 16) as () -> Unit },
                content = SettingsLogoutLabel.content,
            )
        }
        }
    }
}
