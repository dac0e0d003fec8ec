/*
 * Builds several Compose UI fragments from one class whose behaviour is chosen by an integer kind.
 * This lets a single function object serve as several different content lambdas. The constructor
 * stores three untyped slots (value, handler, extra), and invoke casts them, along with its
 * argument, to the types each kind needs: a user's name with two call choice buttons, a contact
 * picker, a group member list, the blocked-users body, a settings option label, and a status panel
 * drawn by TorStatusDetails. Callers must pair each kind with matching slot types and the right
 * receiver scope. A mismatch is not caught at construction; it fails with a cast exception when
 * the content is composed.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.SolidColor
import app.ui.compose2.CallChoiceButton
import com.tortara.app.domain.model.Contact
import com.tortara.app.domain.model.User
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.core.ComposeHelpers
import app.ui.callbacks.ComposeContentLambda
import app.ui.screens2.TorStatusDetails
import app.ui.theme.AppColors
import com.tortara.app.R

/**
 * Implements the composable function type (Any?) -> Unit, so an instance can be passed wherever
 * one-parameter content is expected. The single parameter is the receiver scope, or the padding,
 * that the host composable supplies.
 */
class ScreenLambda(
    val value: Any?,
    val handler: Any?,
    val extra: Any?,
    val kind: Int
) : @Composable (Any?) -> Unit {

    // Contact picker content (kind 1): the contacts, a selection callback and a back action
    constructor(value: List<*>?, callback: Function1<*, *>?, back: Function0<*>?) : this(value, back, callback, 1)

    /**
     * Re-reads kind on every composition. Slots reach a branch only through casts, so a null or
     * wrongly typed slot that the branch uses throws instead of being skipped.
     */
    @Composable
    override fun invoke(p1: Any?) {
        // Kinds 0 to 4 have their own branches. Any other value, such as 5 or -1, falls through to
        // the else branch.
        when (kind) {
            // Kind 0: value must be a User, and handler and extra are the no-argument click
            // callbacks for the two buttons.
            0 -> with(p1 as ColumnScope) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = (value as User).displayName,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    // Gap between the name and the subtitle, given as a float to
                    // ComposeHelpers.spacer.
                    ComposeHelpers.spacer(4f, Modifier)
                    Text(
                        text = stringResource(2131755192),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Larger gap that separates the text block from the button row.
                    ComposeHelpers.spacer(18f, Modifier)
                    // Both buttons get weight 1f, so they split the width left after the 12.dp gap
                    // equally.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Filled variant bound to handler. With default offsets, linearGradient
                        // runs its three colour stops from the top-left to the bottom-right of the
                        // button.
                        CallChoiceButton(
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.VideoCall,
                            label = stringResource(2131755756),
                            color = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF8C8CF4),
                                    Color(0xFF6E8AE8),
                                    Color(0xFF66A8EA)
                                )
                            ),
                            outlined = false,
                            onClick = handler as () -> Unit
                        )
                        // Outlined variant bound to extra. Its brush is transparent, so it has no
                        // fill behind the outline.
                        CallChoiceButton(
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.Call,
                            label = stringResource(2131755127),
                            color = SolidColor(Color.Transparent),
                            outlined = true,
                            onClick = extra as () -> Unit
                        )
                    }
                }
            }
            // Kind 1, normally built by the secondary constructor, which stores the back action in
            // handler and the pick callback in extra.
            1 -> with(p1 as BoxScope) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // handler is invoked as the back action; no arguments are passed.
                        IconButton(onClick = handler as () -> Unit) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back_cd))
                        }
                        Spacer(modifier = Modifier.size(4.dp))
                        Text(
                            text = stringResource(2131755227),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                    }
                    // value must be a non-null list here. An empty list shows a centred message
                    // instead of creating a LazyColumn.
                    val list = value as List<*>
                    if (list.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(2131755226),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    } else {
                        // The item builder is wrapped in remember keyed on the list instance and
                        // the callback. It is rebuilt only when either reference changes, not on
                        // every recomposition.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            content = remember(list, extra) {
                                // extra is cast to a one-argument function. Any value the callback
                                // returns is ignored.
                                val onPick = extra as (Any?) -> Any?
                                val content: LazyListScope.() -> Unit = {
                                    items(list.size) { index ->
                                        val contact = list[index] as Contact
                                        // clickable comes before padding, so the tap area includes
                                        // the 8.dp vertical padding. Each list element must be a
                                        // Contact, or the cast fails when that row is composed.
                                        Row(
                                            Modifier.fillMaxWidth().clickable { onPick(contact) }.padding(vertical = 8.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // When the contact has no user, avatarUri is null;
                                            // initials are passed in every case.
                                            AvatarImage(avatarUri = contact.user?.avatar, initials = contact.initials, size = 40.dp)
                                            Spacer(Modifier.size(12.dp))
                                            Text(contact.displayName, style = MaterialTheme.typography.bodyLarge)
                                        }
                                    }
                                }
                                // The block returns the lambda itself rather than calling it, so
                                // remember caches the builder.
                                content
                            }
                        )
                    }
                }
            }
            // Kind 2: value is a State holding the users, handler a GroupInfoViewModel, and extra
            // a MutableState handed to each row's action.
            2 -> with(p1 as ColumnScope) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(stringResource(2131755355), style = MaterialTheme.typography.titleMedium)
                    val state = value as State<*>
                    // The list is read here only for the empty check. The loop below reads
                    // state.value again.
                    val users = state.value as List<*>
                    // An empty list shows the message, and the loop then runs zero times, so
                    // handler is never cast.
                    if (users.isEmpty()) {
                        Text(
                            stringResource(R.string.mlmsg_noones),
                            modifier = Modifier.padding(top = 12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    for (user in state.value as List<com.tortara.app.domain.model.User>) {
                        // handler is cast inside the loop, once per user. A wrong type fails only
                        // when at least one user is present.
                        val groupInfoViewModel = handler as com.tortara.app.ui.viewmodel.GroupInfoViewModel
                        // One invite action per contact, remembered by view model and user, so
                        // recomposition does not allocate a new click handler for each row.
                        val removeAction = remember(groupInfoViewModel, user) {
                            // Each row gets a UserRemoveAction built with the view model, the
                            // user, the shared MutableState and the code 5.
                            UserRemoveAction(groupInfoViewModel, user, extra as androidx.compose.runtime.MutableState<*>, 5)
                        }
                        // The button content comes from ComposeContentLambda kind 3 with the same
                        // user, so the row's label matches its action.
                        TextButton(
                            onClick = removeAction,
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposeContentLambda(user, 3) as @Composable RowScope.() -> Unit
                        )
                    }
                }
            }
            // Kind 3 has no receiver scope. p1 is the PaddingValues from the host, applied before
            // this box's own 16.dp.
            3 -> {
                val content = p1 as androidx.compose.foundation.layout.PaddingValues
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(content)
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // extra holds the loading flag and value holds the blocked list. Both are
                    // unwrapped from State at every composition.
                    val loadingState = extra as State<*>
                    val blockedState = value as State<*>
                    // Branch order matters. Loading with an empty list shows a spinner. Not
                    // loading with an empty list shows the empty message. Any non-empty list shows
                    // the list even while loading, so a refresh keeps existing rows on screen.
                    when {
                        loadingState.value as Boolean && (blockedState.value as List<*>).isEmpty() -> {
                            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        }
                        (blockedState.value as List<*>).isEmpty() -> {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The icon is marked decorative with a null description, since the
                                // text below carries the message.
                                Icon(
                                    Icons.Default.Block,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                Text(
                                    stringResource(R.string.mlsdgn_no_blocked_contacts),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        else -> {
                            // handler is cast only in this branch, so it may hold a different type
                            // while the list is empty.
                            val viewModel = handler as com.tortara.app.ui.viewmodel.BlockedUsersViewModel
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                content = remember(blockedState, viewModel) {
                                    // The items are built by ActionLambda kind 10, which receives
                                    // the State holder rather than a snapshot. It is remembered by
                                    // holder and view model, so changes to the list contents reuse
                                    // the same builder.
                                    ActionLambda(10, blockedState, viewModel) as LazyListScope.() -> Unit
                                }
                            )
                        }
                    }
                }
            }
            // Kind 4: value is the label, handler is this row's option, and extra is a State
            // holding the currently selected option.
            4 -> with(p1 as RowScope) {
                val currentOption = (extra as State<*>).value as settings.SettingOption
                val option = handler as settings.SettingOption
                // Equality between the two options decides the colour. For example, the row whose
                // option equals the current one is drawn in AppColors.selectedColor, and every
                // other row uses onSurface.
                Text(
                    text = value as String,
                    color = if (option == currentOption) AppColors.selectedColor else MaterialTheme.colorScheme.onSurface
                )
            }
            else -> with(p1 as AnimatedVisibilityScope) {
                // Fallback kinds: value, handler and extra must all be States. Their contents are
                // cast to a status, a circuit info and a nullable string.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Divider drawn above the details, separating them from the content above.
                    HorizontalDivider()
                    // The third argument may be null, since its State is cast to String?.
                    TorStatusDetails(
                        (value as State<*>).value as app.tor.TorStatus,
                        (handler as State<*>).value as app.tor.CircuitInfo,
                        (extra as State<*>).value as String?
                    )
                }
            }
        }
    }
}
