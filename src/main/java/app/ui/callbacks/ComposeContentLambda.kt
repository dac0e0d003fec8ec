/*
 * Acts as one three-argument callback whose integer action picks the body to run. Actions 0 to 5
 * treat the arguments as a layout scope, a Composer and change flags, and run a composable body
 * through runComposable. Action 6 passes a Throwable to a captured handler, and any other action
 * releases a captured semaphore or mutex. Each action casts the captured value to a different
 * type, so the caller must pair each action with the matching object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.callbacks

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import app.dispatch.DispatchLambda
import app.ui.compose.AppColors
import app.ui.compose.InvokeDelegateAction
import app.ui.compose.StateContentLambda
import app.ui.screens2.SettingsClickItem
import app.ui.newchat.NewChatActionCard
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.User
import com.tortara.app.ui.MainActivity
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl

/**
 * The captured field is the only state shared with the selected body; if its type does not match
 * the action, invoke fails with a ClassCastException.
 */
class ComposeContentLambda(
    val captured: Any?,
    val action: Int
) : (Any?, Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?) {
        // For actions 0 to 5, first is cast to the scope the body needs, and second and third
        // become the Composer and Int flags inside runComposable.
        when (action) {
            // Fills the box with a transparent surface whose content comes from
            // ScreenContentLambda action 0, built with the captured MainActivity and this scope.
            0 -> runComposable(first as BoxScope, second, third) {
                Surface(
                    modifier = Modifier.fillMaxSize().then(Modifier),
                    color = Color.Transparent,
                    content = { ScreenContentLambda(0, captured as MainActivity, this)() }
                )
            }
            // The compiled (Composer, Int) body of StateContentLambda action 3 over the captured
            // State is reused as the surface content.
            1 -> runComposable(first as AnimatedVisibilityScope, second, third) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    content = asComposable(StateContentLambda(captured as State<*>, 3))
                )
            }
            2 -> runComposable(first as RowScope, second, third) {
                val unread = captured as Chat
                // Counts above 99 are capped in the label: 150 shows as 99+, while 99 shows as 99.
                Text(if (unread.unreadCount > 99) "99+" else unread.unreadCount.toString())
            }
            3 -> runComposable(first as RowScope, second, third) {
                val user = captured as User
                Text(
                    text = "@${user.username}",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            4 -> runComposable(first as ColumnScope, second, third) {
                val uriHandler = captured as UriHandler
                // Keying remember on the handler keeps one click callback across recompositions
                // until the UriHandler instance changes.
                SettingsClickItem(
                    Icons.Default.PrivacyTip,
                    stringResource(2131755675),
                    stringResource(2131755676),
                    remember(uriHandler) { DispatchLambda(uriHandler, 9) as () -> Unit }
                )
            }
            5 -> runComposable(first as LazyItemScope, second, third) {
                val onClick = captured as () -> Unit
                // The click wrapper is remembered per onClick, so a new callback is built only
                // when the captured lambda changes.
                NewChatActionCard(
                    Icons.Default.Group,
                    stringResource(2131755525),
                    stringResource(2131755345),
                    AppColors.BlueAccent,
                    remember(onClick) { InvokeDelegateAction(15, onClick) as () -> Unit }
                )
            }
            // Action 6 runs no composable code, and second and third are ignored here.
            6 -> (captured as (Throwable) -> Unit).invoke(first as Throwable)
            else -> (captured as SemaphoreAndMutexImpl).release()
        }
    }
}

// Runs a composable body with the composer and change flags handed in by the caller.
@Suppress("UNCHECKED_CAST")
private fun <S> runComposable(scope: S, composer: Any?, changed: Any?, content: @Composable S.() -> Unit) {
    // A composable lambda is a ComposableLambda, which takes the receiver, composer and flags but is no Function3.
    (content as androidx.compose.runtime.internal.ComposableLambda).invoke(scope, composer as Composer, changed as Int)
}

// Uses a compiled composable body as composable content.
@Suppress("UNCHECKED_CAST")
private fun asComposable(body: (Composer, Int) -> Unit): @Composable () -> Unit =
    body as @Composable () -> Unit
