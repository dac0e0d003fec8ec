/*
 * Draws one of many small Compose fragments (a visibility toggle, text and password fields, and
 * dialog-style text buttons), chosen by a fixed integer case and bound to a single shared
 * MutableState. An instance acts as a composable function of (Composer, Int): invoke runs its body
 * through composeIn with the given composer and branches on caseIndex. Case 0 builds a second
 * instance with case 1 over the same state, so the icon inside the button reads the same state
 * that the button's click action is built from. Each branch casts the state's value to the type it
 * needs, so the state must hold a Boolean for cases 0 and 1 and a String for cases 2, 6 and 10.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import app.core.ComposeHelpers
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.tortara.app.R
import app.ui.compose2.ComposableSingletons
import app.ui.screens2.SettingsLogoutLabel
import app.ui.screens2.StateSetAction
import ui.screens.group.GroupInfoSlots

/** Composable content from several screens; [caseIndex] selects which one is emitted. */
class ScreenComposableLambda(private val state: MutableState<*>, private val caseIndex: Int) : (Composer, Int) -> Unit {
    /**
     * Only caseIndex decides which branch runs; the intValue argument plays no part in that
     * choice.
     */
    override fun invoke(composer: Composer, intValue: Int): Unit = composeIn(composer) {
        when (caseIndex) {
            // remember keeps one click action for this call site across recompositions instead of
            // building a new one each time.
            0 -> IconButton(onClick = remember { StateUpdateAction(state, 2) as () -> Unit }, content = {
                ScreenComposableLambda(state, 1).invoke(currentComposer, 0)
            })
            // The cast throws unless the state holds a Boolean; for example, true gives
            // VisibilityOff with "Hide password".
            1 -> Icon(
                imageVector = if (state.value as Boolean) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                contentDescription = if (state.value as Boolean) "Hide password" else "Show password"
            )
            // The text comes from the state, and each edit goes to the remembered StateSetters
            // built with 2.
            2 -> TextInputField(
                value = state.value as String,
                onValueChange = remember { StateSetters(state as MutableState<Any?>, 2) },
                label = stringResource(2131755643),
                leadingIcon = Icons.Default.Lock,
                isPassword = true
            )
            // Cases 3 and 4 show the same cancel label and differ only in the integer given to
            // StateUpdateAction.
            3 -> TextButton(onClick = remember { StateUpdateAction(state, 26) as () -> Unit }, content = { Text(stringResource(R.string.cancel)) })
            4 -> TextButton(onClick = remember { StateUpdateAction(state, 27) as () -> Unit }, content = { Text(stringResource(R.string.cancel)) })
            // Clicking writes false straight into the state, so the state must accept a Boolean;
            // cases 7, 8, 11, 14 and 15 and the fallback use the same action.
            5 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = GroupInfoSlots.buttonLabel259)
            6 -> TextField(
                state.value as String,
                remember { StateSetters(state as MutableState<Any?>, 16) as (String) -> Unit },
                singleLine = true
            )
            7 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = { ComposableSingletons.secondLambda.invoke(this, currentComposer, 0) })
            8 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = { ComposableSingletons.fifthLambda.invoke(this, currentComposer, 0) })
            // Cases 9, 12, 13 and 16 send the click to a remembered StateSetAction, each with its
            // own integer.
            9 -> TextButton(onClick = remember { StateSetAction(state, 3) as () -> Unit }, content = SettingsLogoutLabel.buttonLabel457)
            // Places a prompt, a 12-unit spacer and a password field from top to bottom, aligned
            // to the start edge.
            10 -> Column(Modifier, Arrangement.Top, Alignment.Start) {
                Text(stringResource(2131755106))
                ComposeHelpers.spacer(12, Modifier.Companion)
                // Reading state.value during composition makes a later write from the setter
                // recompose this column with the new text.
                val value = state.value as String
                // PasswordVisualTransformation hides the characters only on screen, and the state
                // keeps the plain text.
                OutlinedTextField(
                    value,
                    remember { StateSetters(state as MutableState<Any?>, 23) as (String) -> Unit },
                    label = SettingsLogoutLabel.passwordLabel,
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )
            }
            11 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = SettingsLogoutLabel.buttonLabel261)
            12 -> TextButton(onClick = remember { StateSetAction(state, 6) as () -> Unit }, content = SettingsLogoutLabel.buttonLabel299)
            13 -> TextButton(onClick = remember { StateSetAction(state, 14) as () -> Unit }, content = SettingsLogoutLabel.buttonLabel325)
            14 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = SettingsLogoutLabel.buttonLabel353)
            // Any caseIndex that no case names, including negative values, falls to the final
            // branch, which also writes false.
            15 -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = SettingsLogoutLabel.buttonLabel379)
            16 -> TextButton(onClick = remember { StateSetAction(state, 10) as () -> Unit }, content = SettingsLogoutLabel.buttonLabel405)
            else -> TextButton(onClick = remember { { (state as MutableState<Any?>).value = false } }, content = SettingsLogoutLabel.buttonLabel434)
        }
    }
}
