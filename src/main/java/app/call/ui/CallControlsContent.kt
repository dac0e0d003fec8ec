/*
 * Lays out the call screen's controls as one column: an avatar and status block at the top, a
 * weighted gap, and action buttons at the bottom. Every branch reads the passed State objects
 * while composing, so changes in call state, duration or toggles recompose the parts that read
 * them, while button taps go to the view model. Picture-in-picture with a CallStatusConnected
 * state hides the avatar and switches the text to white tones. A ringing video call shows only
 * reject and accept buttons; every other case shows the CallControlActions row plus a large
 * hang-up button.
 */
package app.call.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.call.CallError
import app.call.CallState
import app.call.CallStatusConnected
import app.call.ConnectedState
import app.call.ConnectingState
import app.call.EndedState
import app.call.IncomingState
import app.call.RingingState
import app.ui.compose.AvatarImage
import app.ui.theme.AppColors
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.CallViewModel

/**
 * As an extension on AnimatedVisibilityScope, this can only be called inside an AnimatedVisibility
 * content block. showParticipants is the only MutableState parameter and is handed on unchanged to
 * CallControlActions; the other flags are read-only here.
 */
@Composable
fun AnimatedVisibilityScope.CallControlsContent(
    isVideo: Boolean,
    isPip: Boolean,
    callState: State<CallState>,
    user: State<User?>,
    callDuration: State<Long>,
    showDurationHint: State<Boolean>,
    viewModel: CallViewModel,
    onAction: () -> Unit,
    isMuted: State<Boolean>,
    isSpeakerOn: State<Boolean>,
    isCameraOn: State<Boolean>,
    isScreenShared: State<Boolean>,
    showParticipants: MutableState<Boolean>
) {
    // The weighted Spacer in the middle takes all leftover height, so the top block stays under
    // the 48dp spacer and the buttons sit just above the bottom 48dp spacer.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top Section: Avatar and Status Text
        Spacer(modifier = Modifier.height(48.dp))
        
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The avatar is hidden only when both isPip is true and the state is
            // CallStatusConnected. For example, isPip true while RingingState still shows it, and
            // isPip false shows it in every state.
            val showAvatar = !isPip || callState.value !is CallStatusConnected
            if (showAvatar) {
                // The transition runs whenever the avatar is shown, but its value is applied only
                // in RingingState. It goes from 1.0 to 1.1 over 1000 ms and then reverses, so one
                // full grow-and-shrink pulse takes 2000 ms.
                val infiniteTransition = rememberInfiniteTransition(label = "pulse")
                val scale by infiniteTransition.animateFloat(
                    initialValue = 1f,
                    targetValue = 1.1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1000),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "scale"
                )

                Box(
                    modifier = Modifier.scale(if (callState.value is RingingState) scale else 1f),
                    contentAlignment = Alignment.Center
                ) {
                    // While ringing, a 140dp circular glow is drawn behind the avatar, fading
                    // radially from glowColor at 30% alpha to transparent. Because it sits inside
                    // the scaled Box, it pulses together with the avatar.
                    if (callState.value is RingingState) {
                        Box(
                            modifier = Modifier
                                .size(140.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        colors = listOf(AppColors.glowColor.copy(alpha = 0.3f), Color.Transparent)
                                    )
                                )
                        )
                    }
                    
                    // With no user loaded, the avatar gets a null image and the placeholder
                    // initials "??".
                    AvatarImage(imageUri = user.value?.avatar, initials = user.value?.initials ?: "??")
                }
                
                Spacer(modifier = Modifier.height(24.dp))
            }

            // The name turns white under the same PiP-and-connected condition that hides the
            // avatar; otherwise it uses the theme's onBackground colour.
            Text(
                text = user.value?.displayName ?: stringResource(R.string.chat_unknown_user),
                color = if (isPip && callState.value is CallStatusConnected) Color.White else MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The when is written as an expression over every case, so adding a new CallState
            // subtype requires a branch here. ConnectedState shows the connecting-voice text, and
            // only CallStatusConnected shows the running timer.
            val statusText = when (val state = callState.value) {
                is ConnectingState -> if (isVideo) stringResource(R.string.status_connecting_video) else stringResource(R.string.status_connecting_voice)
                is RingingState -> if (isVideo) {
                    // A ringing video call reads as ringing only in PiP; full screen, it shows the
                    // connecting-video text instead.
                    if (isPip) stringResource(R.string.status_ringing) else stringResource(R.string.status_connecting_video)
                } else {
                    stringResource(R.string.status_calling)
                }
                is ConnectedState -> stringResource(R.string.status_connecting_voice)
                is CallStatusConnected -> {
                    // callDuration is split as whole seconds. For example, 3725 gives hours 1,
                    // minutes (3725 % 3600) / 60 = 2 and seconds 5, shown as "01:02:05". A value
                    // of 65 has zero hours and drops that field, giving "01:05".
                    val hours = callDuration.value / 3600
                    val minutes = (callDuration.value % 3600) / 60
                    val seconds = callDuration.value % 60
                    if (hours > 0) "%02d:%02d:%02d".format(hours, minutes, seconds)
                    else "%02d:%02d".format(minutes, seconds)
                }
                is EndedState -> stringResource(R.string.status_ended)
                is IncomingState -> stringResource(R.string.status_incoming)
                is CallError -> stringResource(R.string.status_error_fmt, state.message)
                // Idle and Reconnecting reuse the same connecting text as ConnectingState, picked
                // by isVideo.
                CallState.Idle, CallState.Reconnecting -> if (isVideo) stringResource(R.string.status_connecting_video) else stringResource(R.string.status_connecting_voice)
            }

            // The connected duration is drawn in acceptColor, except in PiP, where it turns
            // white.
            Text(
                text = statusText,
                color = if (isPip && callState.value is CallStatusConnected) Color.White.copy(alpha = 0.8f) else if (callState.value is CallStatusConnected) AppColors.acceptColor else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The encryption label is shown in every state. It is dimmed to 60% white in PiP once
            // connected.
            Text(
                text = stringResource(R.string.call_encrypted),
                color = if (isPip && callState.value is CallStatusConnected) Color.White.copy(alpha = 0.6f) else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // The free-plan duration hint and its 4dp gap appear only while showDurationHint is
            // true.
            if (showDurationHint.value) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.call_duration_limit_free),
                    color = if (isPip && callState.value is CallStatusConnected) Color.White.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Middle Section: pushes the action buttons to the bottom
        Spacer(modifier = Modifier.weight(1f))

        // Bottom Section: Actions
        if (callState.value is RingingState && isVideo) {
            // This two-button layout replaces the whole toggle row, so no mute, speaker or camera
            // controls are offered while a video call is ringing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Reject ends the call through the view model first and then calls onAction.
                CallButton(Icons.Default.CallEnd, stringResource(R.string.call_reject), AppColors.declineColor, onClick = { viewModel.endCall(); onAction() })
                // Accept calls resumeCall and does not call onAction, so the caller is not
                // notified here.
                CallButton(Icons.Default.Call, stringResource(R.string.call_accept), AppColors.acceptColor, onClick = { viewModel.resumeCall() })
            }
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The actions wrap onto a new row after four items, with 12dp between rows.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    maxItemsInEachRow = 4
                ) {
                    CallControlActions(
                        isPip = isPip,
                        viewModel = viewModel,
                        isMuted = isMuted,
                        callState = callState,
                        isSpeakerOn = isSpeakerOn,
                        isCameraOn = isCameraOn,
                        isScreenShared = isScreenShared,
                        showParticipants = showParticipants
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
                // Hang-up is drawn at 72dp and uses the same endCall-then-onAction order as the
                // reject button.
                CallButton(Icons.Default.CallEnd, stringResource(R.string.call_hangup), AppColors.declineColor, size = 72.dp, onClick = { viewModel.endCall(); onAction() })
            }
        }
        // This mirrors the 48dp top spacer, keeping equal margins above the avatar and below the
        // buttons.
        Spacer(modifier = Modifier.height(48.dp))
    }
}
