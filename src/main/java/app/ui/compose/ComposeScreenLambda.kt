/*
 * A composable function object that shows one of several small screen pieces, chosen by caseIndex.
 * Its three untyped values get their meaning only from the branch taken, which casts them to the
 * types it needs. A wrong pairing of values and caseIndex fails at composition with a
 * ClassCastException. Several branches wrap their click or setter handlers in remember, so the
 * handler objects outlive recomposition. Values captured that way stay fixed until a remember key
 * changes.
 */
package app.ui.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.call.VideoViewFactory
import app.ui.call.VideoViewRelease
import app.ui.chat.ChatComposableSingletons
import ui.screens.group.GroupInfoSlots
import app.ui.participant.ParticipantOverlay
import app.ui.screens2.SettingsLogoutLabel
import app.ui.theme.AccentColors
import app.ui.theme.AppColors
import settings.SettingOption
import com.tortara.app.R
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import org.webrtc.VideoTrack

/**
 * contextValue, extraValue and stateValue are read only inside the matching branch. Any caseIndex
 * outside 0 to 5, negatives included, falls to the else branch.
 */
class ComposeScreenLambda(val contextValue: Any?, val extraValue: Any?, val stateValue: Any?, val caseIndex: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                // Here contextValue must be a list, extraValue a one-argument function and
                // stateValue a no-argument function.
                AccentColors.Container(null, ScreenLambda(contextValue as List<*>, extraValue as (Any?) -> Any?, stateValue as () -> Any?))
            }

            1 -> {
                val viewModel = contextValue as ConferenceCallViewModel
                val participant = extraValue as ConferenceCallViewModel.Participant
                val track = stateValue as VideoTrack
                Box(contentAlignment = Alignment.Center) {
                    // The factory is remembered against viewModel, participant and track, so a new
                    // one is built only when one of them changes. onRelease has no keys and is
                    // built once for this slot.
                    AndroidView(
                        factory = remember(viewModel, participant, track) { VideoViewFactory(participant, viewModel, track, 2) },
                        modifier = Modifier.fillMaxSize(),
                        onRelease = remember { VideoViewRelease(5) }
                    )
                    // Declared after the AndroidView, so the Box draws the label above the video,
                    // pinned to its bottom center.
                    ParticipantOverlay.Label(participant, Modifier.align(Alignment.BottomCenter))
                }
            }

            2 -> {
                val call = contextValue as Call
                Icon(
                    imageVector = if (call.isVideo) Icons.Default.VideoCall else Icons.Default.Call,
                    contentDescription = if (call.isVideo) extraValue as String else stateValue as String,
                    tint = AppColors.iconTint
                )
            }

            3 -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val accountingDetailsLabel = stringResource(R.string.account_deletion_message)
                    Text(
                        text = accountingDetailsLabel,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    val deletionMessage = contextValue as DecryptedMessage
                    // A blank message skips both the quoted preview and its spacer, so no empty
                    // quotes appear.
                    if (deletionMessage.content.isNotBlank()) {
                        // Content hello becomes “hello” with curly quotes around it.
                        val previewLine = "“${deletionMessage.content}”"
                        Text(
                            text = previewLine,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    val interactionState = extraValue as MutableState<String>
                    val inputValue = interactionState.value
                    val deletionAction = stateValue as MutableState<Boolean>
                    // The field is editable only while the shared Boolean state is false.
                    val isInputEnabled = !deletionAction.value

                    // Keyed on the state object, so the setter is rebuilt only if a different
                    // MutableState is passed. The cast to MutableState<Any?> is unchecked.
                    val setInput = remember(interactionState) { StateSetters(interactionState as MutableState<Any?>, 15) }
                    // The field shows the state's value, and edits go back through the setter.
                    // Typed text therefore appears only after the state changes and triggers
                    // recomposition.
                    OutlinedTextField(
                        value = inputValue,
                        onValueChange = { setInput(it) },
                        label = null,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = isInputEnabled,
                        maxLines = 3,
                    )
                }
            }

            4 -> {
                val viewModel = contextValue as GroupInfoViewModel
                TextButton(
                    onClick = remember(viewModel) {
                        // Only viewModel is a remember key. The two MutableState values captured
                        // at first composition are kept even if later calls pass other objects.
                        UserRemoveAction(
                            viewModel,
                            extraValue as MutableState<*>,
                            stateValue as MutableState<*>,
                            6
                        )
                    },
                    content = GroupInfoSlots.ButtonLabel
                )
            }

            5 -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val viewModel = contextValue as SettingsViewModel
                    // The list is rebuilt on each composition, and labels are resolved from string
                    // resources for the current configuration.
                    val options = listOf(
                        Pair(SettingOption.SYSTEM, stringResource(R.string.theme_system)),
                        Pair(SettingOption.LIGHT, stringResource(R.string.theme_light)),
                        Pair(SettingOption.DARK, stringResource(R.string.theme_dark))
                    )

                    for (option in options) {
                        val target = option.first
                        val label = option.second
                        // Keying on both viewModel and target gives each of the three options its
                        // own remembered callback. stateValue is handed to each option's content.
                        TextButton(
                            onClick = remember(viewModel, target) { UserRemoveAction(viewModel, target, extraValue as MutableState<*>, 8) },
                            modifier = Modifier.fillMaxWidth(),
                            content = ScreenLambda(label, target, stateValue as State<*>, 4)
                        )
                    }
                }
            }

            else -> {
                val viewModel = contextValue as SettingsViewModel
                val context = extraValue as Context
                TextButton(
                    onClick = remember(viewModel, context) {
                        // Remembered on viewModel and context only. A different stateValue passed
                        // later is not picked up until one of those keys changes.
                        UserRemoveAction(
                            viewModel,
                            stateValue as MutableState<*>,
                            context,
                            7
                        )
                    },
                    content = SettingsLogoutLabel.ButtonContent
                )
            }
        }
    }
}
