/*
 * Draws one of four pieces of UI, picked by the int: a dismiss button, a button disabled while
 * loading, an icon-and-label row, or a button with the logout label. Variants 1 and 2 read the two
 * MutableStates as Booleans, and the states are also handed to action objects. Each click handler
 * is a lambda that invokes a remembered action, so recompositions reuse the same action instance.
 */
package app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.compose.ResetStateAction
import app.ui.compose.StateUpdateAction
import app.ui.screens2.SettingsLogoutLabel

// [text] выбирает, какой вариант содержимого показывается.
class ScreenContent(
    private val loading: MutableState<*>,
    private val expanded: MutableState<*>,
    private val text: Int,
) {
    /**
     * An operator invoke lets callers write ScreenContent(...)(), as the login dialog does.
     */
    @Composable
    operator fun invoke() {
        // Any value other than 0, 1 or 2, such as 3 or -1, falls through to the logout-labelled
        // button.
        when (text) {
            0 -> TextButton(
                onClick = remember { ResetStateAction(loading, expanded, 1) }.let { action -> { action.invoke() } },
                content = TitledItem.dismissButtonContent,
            )
            // The cast throws if loading holds anything but a Boolean.
            1 -> TextButton(
                onClick = remember { StateUpdateAction(expanded, 19) }.let { action -> { action.invoke() } },
                enabled = !(loading.value as Boolean),
                content = TitledItem.dismissButtonContent,
            )
            2 -> Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Add shows only when both flags are false; any true flag gives Chat.
                Icon(
                    imageVector = if (!(loading.value as Boolean) && !(expanded.value as Boolean)) Icons.Default.Add else Icons.Default.Chat,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = if (loading.value as Boolean) {
                        // Loading is checked first. Loading and expanded both true shows this
                        // string; loading false with expanded true shows the next one; both false
                        // shows the last.
                        stringResource(2131755046)
                    } else if (expanded.value as Boolean) {
                        stringResource(2131755044)
                    } else {
                        stringResource(2131755036)
                    },
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            else -> TextButton(
                onClick = remember { ResetStateAction(loading, expanded, 6) }.let { action -> { action.invoke() } },
                content = SettingsLogoutLabel.buttonContent,
            )
        }
    }
}
