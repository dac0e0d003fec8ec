/*
 * Bundles many separate callbacks into one Function3 object: the integer kind picks a branch in
 * invoke, and first and second carry whatever that branch captured. Most branches read the three
 * arguments as a receiver scope, a Composer and an Int of change flags, and hand them to
 * runContent to draw Compose UI. The other branches act at once: they start a conference, navigate
 * to a call, pass an element to callUndeliveredElement or unlock a mutex. The caller must pair
 * each kind with the matching types in first, second and the arguments, or the casts throw
 * ClassCastException. The file-level suppression is what lets the code reach internal Compose and
 * kotlinx.coroutines members such as MutexImpl and callUndeliveredElement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Icon
import com.tortara.app.R
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import calls.CallItemContent
import calls.CallMenuAction
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel
import app.ui.callbacks.ScreenContentLambda
import app.ui.newchat.NewChatActionCard
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.callUndeliveredElement
import kotlinx.coroutines.sync.MutexImpl
import theme.AppColors

/**
 * Callback shared by several screens; [kind] selects the body that runs and
 * [first] / [second] hold the values it captured.
 */
class UiLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Fixes kind 9 and stores link in first and the list in second, which is the slot order that
     * branch 9 reads back.
     */
    constructor(list: List<String>, link: (String) -> Unit) : this(9, link, list)

    /**
     * The casts to generic types such as (String) -> Unit and MutableState<Boolean> cannot be
     * checked at runtime, so a wrong type fails only when the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Every branch returns Unit. Branches 2, 3 and 10 ignore some of the three arguments, and
        // the rest use p1 only as the receiver passed to runContent.
        when (kind) {
            // Draws a surface with only the top corners rounded and 8dp of elevation. Its content
            // is a kind-1 ScreenContentLambda built from the String callback in first and the
            // MutableIntState in second.
            0 -> runContent(p1 as AnimatedVisibilityScope, p2 as Composer, p3 as Int) { _ ->
                Surface(
                    shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 8.dp,
                    content = { ScreenContentLambda(1, first as (String) -> Unit, second as MutableIntState)() }
                )
            }
            // Builds the group invite row: second is the title text and first is the join button's
            // click handler.
            1 -> runContent(p1 as ColumnScope, p2 as Composer, p3 as Int) { _ ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 48dp tile that shows the accent-tinted group icon on the accent colour at
                    // 12% alpha.
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = AppColors.accent.copy(alpha = 0.12f),
                        content = {
                            Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Group, null, tint = AppColors.accent) }
                        }
                    )
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text column all the width the tile and button leave, so
                    // the button stays at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = second as String,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = stringResource(2131755345),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    Button(
                        onClick = first as () -> Unit,
                        shape = RoundedCornerShape(14.dp),
                        content = { Text(stringResource(R.string.group_invite_join_btn)) }
                    )
                }
            }
            // Only p2 is read, as the video flag; the group id comes from the GroupChat route held
            // in second.
            2 -> {
                val isVideoCall = p2 as Boolean
                val gid = (second as NavRoutes.GroupChat).gid
                (first as ConferenceGateViewModel).start(gid, isVideoCall)
            }
            // When p3 is blank, the Chat route's userId is used in its place. For example, ("c1",
            // true, "") navigates with the chat's own user, while ("c1", true, "u2") navigates
            // with "u2".
            3 -> {
                val callId = p1 as String
                val isVideoCall = p2 as Boolean
                val peerUserId = p3 as String
                // Falls back to the chat's user when no peer id was given
                val userId = if (peerUserId.isBlank()) (second as NavRoutes.Chat).userId else peerUserId
                (first as NavController).navigate(NavRoutes.Call(callId, userId, isVideoCall, false))
            }
            // Here the receiver is itself the inner composable. With first = "" the hint text from
            // second shows at 16sp; inner() runs in every case, after the hint when it shows.
            4 -> runContent(p1 as @Composable () -> Unit, p2 as Composer, p3 as Int) { inner ->
                if ((first as String).isEmpty()) {
                    Text(
                        text = second as String,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 16.sp
                    )
                }
                inner()
            }
            // The padding passed in is applied before the screen's own 24dp margin.
            5 -> runContent(p1 as PaddingValues, p2 as Composer, p3 as Int) { inner ->
                Column(modifier = Modifier.fillMaxSize().padding(inner).padding(24.dp)) {
                    Text(
                        text = stringResource(2131755309),
                        style = MaterialTheme.typography.headlineSmall
                    )
                    Spacer(Modifier.height(16.dp))
                    // weight(1f) makes this column take the leftover height and scroll inside it,
                    // so long body text never pushes the two buttons off screen.
                    Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        Text(
                            text = stringResource(2131755307),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // Continue calls first and Cancel calls second, so both slots must hold () ->
                    // Unit.
                    Button(
                        onClick = first as () -> Unit,
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = 14.dp),
                        content = { Text(stringResource(R.string.action_continue)) }
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(
                        onClick = second as () -> Unit,
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = 14.dp),
                        content = { Text(stringResource(R.string.cancel)) }
                    )
                }
            }
            // Builds a menu entry whose click handler is kept across recompositions and rebuilt
            // only when the onAction in first changes; the MutableState in second goes to
            // CallMenuAction with 0.
            6 -> runContent(p1 as ColumnScope, p2 as Composer, p3 as Int) { _ ->
                val onAction = first as () -> Unit
                DropdownMenuItem(
                    text = CallItemContent.menuItemText,
                    onClick = remember(onAction) { CallMenuAction(onAction, second as MutableState<*>, 0) },
                    leadingIcon = CallItemContent.menuItemIcon
                )
            }
            // Colours the option with the accent only when it equals the value in the State held
            // by second. A null selection therefore leaves every option in the normal onSurface
            // colour.
            7 -> runContent(p1 as RowScope, p2 as Composer, p3 as Int) { _ ->
                val selected = (second as State<String?>).value
                val option = first as String
                Text(
                    text = option,
                    color = if (option == selected) AppColors.accent else MaterialTheme.colorScheme.onSurface
                )
            }
            // The card's click lambda is remembered, keyed on the view model in first. Each click
            // flips the MutableState<Boolean> in second, so false becomes true and the next click
            // makes it false again.
            8 -> runContent(p1 as LazyItemScope, p2 as Composer, p3 as Int) { _ ->
                val newChatViewModel = first as NewChatViewModel
                NewChatActionCard(
                    Icons.Default.PersonAdd,
                    stringResource(2131755037),
                    stringResource(2131755561),
                    MaterialTheme.colorScheme.onSurfaceVariant,
                    // Shows or hides the invite-code entry rows.
                    remember(newChatViewModel) { { val hint = second as MutableState<Boolean>; hint.value = !hint.value } }
                )
            }
            // Shows each string as a tappable accent label in a horizontal row, 16dp apart; a tap
            // passes that exact string to link.
            9 -> runContent(p1 as LazyItemScope, p2 as Composer, p3 as Int) { _ ->
                val list = second as List<String>
                val link = first as (String) -> Unit
                // items(list.size) reads entries by index, so the list must not change size while
                // the row is shown.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    content = {
                        items(list.size) { index ->
                            Text(list[index], Modifier.clickable { link(list[index]) }, color = AppColors.accent)
                        }
                    }
                )
            }
            // first is the consumer of an undelivered element. second is that element and p3 is
            // the coroutine context; p1 and p2 are not read.
            10 -> {
                (first as (Any?) -> Unit).callUndeliveredElement(second, p3 as CoroutineContext)
            }
            else -> {
                // Any kind outside 0 to 10 lands here and expects a MutexImpl in first and a
                // waiter in second. The unlock runs under the same owner the waiter carried.
                val waiter = second as MutexImpl.CancellableContinuationWithOwner
                val mutex = first as MutexImpl
                mutex.unlock(waiter.owner)
            }
        }
    }

    // Runs a composable body with the composer and change flags handed in by the caller.
    @Suppress("UNCHECKED_CAST")
    private fun <T> runContent(arg: T, composer: Composer, changed: Int, content: @Composable (T) -> Unit) {
        (content as androidx.compose.runtime.internal.ComposableLambda).invoke(arg, composer, changed)
    }
}
