/*
 * Renders one of five settings widgets as composable content, chosen by kind: a confirm button for
 * a user, a tappable address row with a copy-state icon, a column of option buttons, and two more
 * buttons whose actions take a scope or a context. host, partner and detail hold different types
 * for each kind, and each branch casts them back, so an object whose kind does not match its
 * arguments fails when composed. The shared MutableState is handed to every action object, and the
 * address row also reads it as a Boolean to pick its icon.
 */
package app.ui.compose2

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.compose.MultiAction
import app.ui.compose.UiActionLambda
import app.ui.compose.UiLambda
import app.ui.screens2.SettingsSingletons
import app.ui.theme.AppColors
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import kotlinx.coroutines.CoroutineScope

class SettingsContent : (Any?, Any?) -> Any? {
    /**
     * The typed constructors set this to 1 or 2. The general constructor passes any value through,
     * and values outside 0 to 3 fall to the last branch.
     */
    val kind: Int
    /**
     * These are generic slots whose types depend on kind; the casts at the top of each branch in
     * Content show what each slot must hold.
     */
    val host: Any?
    val detail: Any?
    val partner: Any?
    val state: MutableState<*>

    private val content: @Composable () -> Unit = { Content() }

    constructor(context: Context, address: String, feedback: HapticFeedback, state: MutableState<*>) {
        this.kind = 1
        this.host = context
        this.detail = address
        this.partner = feedback
        this.state = state
    }

    /**
     * The parameters come in the order host, partner, detail, unlike the field declarations. They
     * must match the casts for the chosen kind; for example, kind 0 expects a HomeViewModel, a
     * User and a String.
     */
    constructor(host: Any?, partner: Any?, detail: Any?, state: MutableState<*>, kind: Int) {
        this.kind = kind
        this.host = host
        this.partner = partner
        this.detail = detail
        this.state = state
    }

    /**
     * options becomes host and selected becomes detail, as the kind 2 branch expects.
     */
    constructor(options: List<String>, viewModel: SettingsViewModel, state: MutableState<*>, selected: State<*>) {
        this.kind = 2
        this.host = options
        this.partner = viewModel
        this.state = state
        this.detail = selected
    }

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A compiled composable lambda is called with the composer and the changed flags.
        (content as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Content() {
        when (kind) {
            0 -> {
                val model = host as HomeViewModel
                val user = partner as User
                val text = detail as String
                // The action is rebuilt only when model, user or text changes.
                val onClick = remember(model, user, text) { UiActionLambda(model, user, text, state, 5) }
                TextButton(
                    onClick = onClick,
                    content = { Text(stringResource(R.string.block_contact_confirm)) },
                )
            }
            1 -> {
                val context = host as Context
                val address = detail as String
                val feedback = partner as HapticFeedback
                val onClick = remember(context, address, feedback) {
                    UiActionLambda(context, address, feedback, state, 8)
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = address,
                        modifier = Modifier.weight(1f),
                        color = AppColors.accent,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                    )
                    // state.value must be a non-null Boolean or the cast throws. true gives the
                    // check icon, the Copied description and the fixed color; false gives the copy
                    // icon, Copy and onSurfaceVariant. Reading the value here makes the row
                    // recompose whenever it changes.
                    val imageVector = if (state.value as Boolean) Icons.Default.Check else Icons.Default.ContentCopy
                    val description = if (state.value as Boolean) "Copied" else "Copy"
                    val tint = if (state.value as Boolean) {
                        Color(0xFF4CAF50)
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    Icon(
                        imageVector = imageVector,
                        contentDescription = description,
                        modifier = Modifier.size(20.dp),
                        tint = tint,
                    )
                }
            }
            2 -> {
                Column {
                    // Each option gets its own full-width button; an empty list yields an empty
                    // Column.
                    for (option in host as List<String>) {
                        val model = partner as SettingsViewModel
                        // The action is cached per loop position and rebuilt when the option at
                        // that position changes.
                        val onClick = remember(model, option) { MultiAction(model, option, state, 9) }
                        TextButton(
                            onClick = { onClick() },
                            modifier = Modifier.fillMaxWidth(),
                            content = UiLambda(7, option, detail as State<*>) as @Composable RowScope.() -> Unit,
                        )
                    }
                }
            }
            3 -> {
                val scope = host as CoroutineScope
                val model = partner as SettingsViewModel
                val callback = detail as () -> Unit
                // callback is a remember key, so passing a new lambda instance on every
                // composition rebuilds the action every time.
                val onClick = remember(scope, model, callback) { UiActionLambda(scope, model, callback, state, 10) }
                TextButton(
                    onClick = onClick,
                    content = SettingsSingletons.scopeActionLabel as @Composable RowScope.() -> Unit,
                )
            }
            else -> {
                // Reached for kind 4 or any value not handled above; host, partner and detail must
                // then be a SettingsViewModel, a callback and a Context.
                val model = host as SettingsViewModel
                val callback = partner as () -> Unit
                val context = detail as Context
                // Unlike in the other branches, state is the second argument here.
                val onClick = remember(model, callback, context) { UiActionLambda(model, state, callback, context, 9) }
                TextButton(
                    onClick = onClick,
                    content = SettingsSingletons.contextActionLabel as @Composable RowScope.() -> Unit,
                )
            }
        }
    }
}
