@file:JvmName("CallScreenKt")

package app.call.ui

import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import app.core.ComposeHelpers
import app.call.CallError
import app.call.CallStatusConnected
import app.call.CallStatusEnded
import app.ui.compose.ContactPickerDialog
import app.ui.compose.AppColors
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.CallViewModel
import kotlin.math.roundToInt
import org.webrtc.SurfaceViewRenderer

@Composable
@JvmName("CallButton")
fun CallButton(
    icon: ImageVector,
    label: String,
    containerColor: Color,
    size: Dp = 64.dp,
    onClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(
            onClick = onClick,
            modifier = Modifier.size(size),
            shape = CircleShape,
            color = containerColor,
        ) {
            Icon(
                icon,
                contentDescription = label,
                modifier = Modifier.padding(12.dp)
            )
        }
        ComposeHelpers.spacer(8, Modifier.Companion)
        Text(
            text = label,
            color = Color.Companion.White,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
fun CallControlButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    isAlternate: Boolean = false,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    // isActive takes precedence over isAlternate for the container color. The content color
    // depends only on isAlternate, so an active alternate button keeps the translucent white
    // label.
    val containerColor = when {
        isActive -> MaterialTheme.colorScheme.primary
        isAlternate -> Color.Companion.White.copy(alpha = 0.2f)
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    val contentColor = if (isAlternate) {
        Color.Companion.White.copy(alpha = 0.8f)
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    Column(
        modifier = Modifier.Companion.width(56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.CenterHorizontally
    ) {
        Surface(
            onClick = onClick,
            modifier = Modifier.Companion.size(48.dp),
            enabled = isEnabled,
            shape = CircleShape,
            color = containerColor,
        ) {
            Icon(
                icon,
                contentDescription = label,
                modifier = Modifier.Companion.padding(10.dp)
            )
        }
        ComposeHelpers.spacer(4, Modifier.Companion)
        // The label is limited to one ellipsized line at 9sp so it fits the fixed 56dp column
        // width.
        Text(
            text = label,
            color = contentColor,
            fontSize = 9.sp,
            textAlign = TextAlign.Companion.Center,
            overflow = TextOverflow.Companion.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
fun CallScreen(
    callId: String,
    userId: String,
    isVideoRequested: Boolean,
    isIncomingCall: Boolean,
    autoAnswer: Boolean,
    onCallEnded: () -> Unit,
    model: CallViewModel = hiltViewModel(),
) {
    // Collect state
    val callState by model.callState.collectAsState()
    val torForcesRelay by model.torForcesRelay.collectAsState()
    val otherUser by model.otherUser.collectAsState()
    val callDuration by model.callDuration.collectAsState()
    val isMuted by model.isMuted.collectAsState()
    val isSpeakerOn by model.isSpeakerOn.collectAsState()
    val isVideoEnabled by model.isVideoEnabled.collectAsState()
    val isVoiceCloak by model.isVoiceCloak.collectAsState()
    val remoteVideoTrack by model.remoteVideoTrack.collectAsState()
    val waitingCall by model.waitingCall.collectAsState()
    val peerKeyChanged by model.peerKeyChanged.collectAsState()
    val isVideoCall by model.isVideoCall.collectAsState()

    // Determine if we should show video - use either the passed prop OR the model state
    val showVideo = isVideoRequested || isVideoCall

    val context = LocalContext.current
    var showLocalVideo by remember { mutableStateOf(true) }
    var showConferenceSheet by remember { mutableStateOf(false) }
    val conferenceContacts by model.conferenceContacts.collectAsState()

    // Picking a contact adds them to the conference and closes the dialog. Dismissing only closes
    // it.
    if (showConferenceSheet) {
        ContactPickerDialog(
            contacts = conferenceContacts,
            onContactSelected = { contact ->
                model.addConferenceContact(contact)
                showConferenceSheet = false
            },
            onDismiss = { showConferenceSheet = false }
        )
    }

    // Keep screen on during video calls
    val view = LocalView.current
    // Keyed on isVideoCall, so onDispose clears the keep-screen-on flag before the effect runs
    // again. The flag therefore follows the current value, and it is also cleared when this screen
    // leaves composition. The safe calls make this a no-op when the view's context is not itself
    // an Activity.
    DisposableEffect(isVideoCall) {
        val window = (view.context as? android.app.Activity)?.window
        if (isVideoCall) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Handle PiP
    DisposableEffect(isVideoCall) {
        // Only video calls register with PipManager. Unregistering in onDispose pairs each
        // registration with its removal when isVideoCall flips or the screen goes away.
        val activity = context as? PipManager.PipActivity
        if (isVideoCall) {
            activity?.let { PipManager.registerActivityState(it) }
        }
        onDispose {
            activity?.let { PipManager.unregisterActivityState(it) }
        }
    }

    // Video renderers
    var localRenderer by remember { mutableStateOf<SurfaceViewRenderer?>(null) }
    var remoteRenderer by remember { mutableStateOf<SurfaceViewRenderer?>(null) }

    // PiP overlay position
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Screen sizes are converted to pixels so they can bound the drag offsets below, which are in
    // pixels.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    val pipWidthPx = with(density) { 120.dp.toPx() }
    val paddingPx = with(density) { 16.dp.toPx() }
    val toolbarHeightPx = with(density) { 48.dp.toPx() }

    // The overlay starts in the top-right corner: screen width minus overlay width minus padding.
    // For example, a 400dp screen gives 400 - 120 - 16 = 264dp, converted to pixels. The value is
    // clamped at 0 for screens narrower than 136dp. remember has no keys, so this is computed once
    // and is not recomputed when the configuration changes.
    var offsetX by remember { mutableFloatStateOf((screenWidthPx - pipWidthPx - paddingPx).coerceAtLeast(0f)) }
    // The overlay starts one 48dp toolbar height below the top edge.
    var offsetY by remember { mutableFloatStateOf(toolbarHeightPx) }

    // Initialize call
    LaunchedEffect(callId, userId) {
        // Re-runs only when callId or userId change. Changes to isVideoRequested, isIncomingCall
        // or autoAnswer alone do not re-initialize the call.
        model.initializeCall(callId, userId, isVideoRequested, isIncomingCall, autoAnswer)
    }

    // Handle auto-answer
    LaunchedEffect(autoAnswer) {
        // Launched in the same composition as the initialization effect and after it in source
        // order. It runs again only if autoAnswer changes.
        if (autoAnswer) {
            model.acceptCall()
        }
    }

    // Handle call end
    LaunchedEffect(callState) {
        // Ended state is handled in one place: model state is reset before the caller is told to
        // navigate away.
        if (callState == CallStatusEnded) {
            model.resetState()
            onCallEnded()
        }
    }

    // A failed call (nobody answered, no connection) is ended and left after a moment (CallEndTimer).
    val callStateHolder = model.callState.collectAsState()
    LaunchedEffect(callState) { if (callState is CallError) CallEndTimer(onCallEnded, model, callStateHolder)(this) }

    // Back ends the call rather than leaving it running in the background.
    BackHandler {
        model.endCall()
        onCallEnded()
    }

    // Keep controls visible unless a connected video call is shown
    LaunchedEffect(callState, showLocalVideo) {
        // Outside a connected video call, showLocalVideo is forced back to true, so the controls
        // start visible once video connects. Because showLocalVideo is also a key, a change to it
        // outside that state is reverted on the next run.
        if (!(showVideo && callState == CallStatusConnected)) {
            showLocalVideo = true
        }
    }

    // Initialize renderers
    LaunchedEffect(localRenderer) {
        // The renderer becomes non-null only when the AndroidView factory below creates it. That
        // assignment is what triggers the attach. A null value, before creation, is skipped.
        localRenderer?.let { model.attachLocalRenderer(it) }
    }

    LaunchedEffect(remoteRenderer) {
        remoteRenderer?.let { model.attachRemoteRenderer(it) }
    }

    // Release renderers
    DisposableEffect(Unit) {
        onDispose {
            model.releaseRenderers(localRenderer, remoteRenderer)
        }
    }

    // Main layout
    Box(
        modifier = Modifier.Companion
            .fillMaxSize()
            .paint(
                painter = painterResource(R.drawable.lucky_drag),
                contentScale = ContentScale.Companion.Crop
            )
            .clickable(enabled = showVideo && callState == CallStatusConnected) {
                // Tapping the background in a connected video call toggles the controls overlay.
                // Despite its name, showLocalVideo drives that overlay's visibility, not the local
                // preview.
                showLocalVideo = !showLocalVideo
            },
        contentAlignment = Alignment.Companion.TopStart
    ) {

        // Warning: Peer verification key changed
        if (peerKeyChanged) {
            // zIndex 11 draws this warning above the waiting-call banner (zIndex 10). Both are
            // aligned TopCenter, so they overlap when shown together.
            Surface(
                modifier = Modifier.Companion
                    .align(Alignment.Companion.TopCenter)
                    .zIndex(11f)
                    .fillMaxWidth()
                    .padding(12.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFE74C3C),
                tonalElevation = 8.dp
            ) {
                Text(
                    text = "\u26A0\uFE0F KEY CHANGED - Verify peer before full trust",
                )
            }
        }

        // Waiting call notification (Banner)
        if (waitingCall != null) {
            Surface(
                modifier = Modifier.Companion
                    .align(Alignment.Companion.TopCenter)
                    .zIndex(10f)
                    .fillMaxWidth()
                    .padding(12.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                tonalElevation = 8.dp
            ) {
                Row(
                    modifier = Modifier.Companion.padding(12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Companion.CenterVertically
                ) {
                    IconButton(onClick = { model.declineWaitingCall() }) {
                        Icon(Icons.Default.CallEnd, contentDescription = null)
                    }
                    IconButton(onClick = { model.acceptWaitingCall() }) {
                        Icon(Icons.Default.Call, contentDescription = null)
                    }
                }
            }
        }

        // Video renderers
        if (showVideo) {
            // Remote video (full screen)
            if (callState == CallStatusConnected) {
                // Remote video is created only once connected. Before that, only the local preview
                // is shown. Setting remoteRenderer again in update stores the same instance, so
                // the attach effect does not fire again.
                AndroidView(
                    factory = { ctx ->
                        SurfaceViewRenderer(ctx).also { remoteRenderer = it }
                    },
                    modifier = Modifier.Companion.fillMaxSize(),
                    update = {
                        remoteRenderer = it
                    }
                )
            }

            // Draggable PiP (local video)
            Box(
                modifier = ComposeHelpers.clipRounded(
                    Modifier.Companion
                        .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                        .size(120.dp, 160.dp),
                    12
                )
                    .pointerInput(Unit) {
                        // Drag deltas are consumed so the tap handler on the parent does not also
                        // react. Offsets are clamped in pixels so the whole overlay stays on screen.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            offsetX = (offsetX + dragAmount.x).coerceIn(0f, (screenWidthPx - pipWidthPx).coerceAtLeast(0f))
                            offsetY = (offsetY + dragAmount.y).coerceIn(0f, (screenHeightPx - 160.dp.toPx()).coerceAtLeast(0f))
                        }
                    },
                contentAlignment = Alignment.Companion.TopStart
            ) {
                // Local video
                if (isVideoEnabled) {
                    // Show real local video
                    AndroidView(
                        factory = { ctx ->
                            SurfaceViewRenderer(ctx).also { localRenderer = it }
                        },
                        modifier = Modifier.Companion.fillMaxSize(),
                        update = {
                            localRenderer = it
                        }
                    )
                } else {
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Companion.Center
                    ) {
                        Icon(
                            Icons.Default.VideocamOff,
                            contentDescription = null,
                            modifier = Modifier.Companion.size(32.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }

        // Background gradient when no video
        if (!(showVideo && callState == CallStatusConnected)) {
            // The gradient background is shown whenever full-screen remote video is not, using the
            // same condition as the click toggle and the controls reset.
            Box(
                modifier = Modifier.Companion
                    .zIndex(-1f)
                    .fillMaxSize()
                    .background(
                        Brush.Companion.verticalGradient(
                            colors = listOf(
                                MaterialTheme.colorScheme.background,
                                AppColors.gradientMiddle.copy(alpha = 0.3f),
                                AppColors.gradientEnd.copy(alpha = 0.3f)
                            )
                        )
                    )
            )
        }

        // Controls overlay
        AnimatedVisibility(
            visible = showLocalVideo || !showVideo || callState != CallStatusConnected,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The overlay is visible unless this is a connected video call and the user has tapped
            // to hide the controls.
            Column(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Companion.CenterHorizontally
            ) {
                // Peer info
                Column(horizontalAlignment = Alignment.Companion.CenterHorizontally) {
                    // A missing user shows an empty name rather than the text "null".
                    Text(
                        text = otherUser?.displayName.orEmpty(),
                        color = Color.Companion.White,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    Text(
                        text = callDuration.toString(),
                        color = Color.Companion.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    if (torForcesRelay) {
                        Text(
                            text = "Relayed via Tor",
                            color = Color.Companion.White,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Accept and Decline appear only for an incoming call that has not connected yet.
                // Every other state, including outgoing calls before connection, shows the in-call
                // controls.
                if (isIncomingCall && callState != CallStatusConnected) {
                    // Incoming call actions
                    Row(
                        modifier = Modifier.Companion.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Declining navigates away immediately instead of waiting for callState to
                        // reach ended.
                        CallButton(
                            icon = Icons.Default.CallEnd,
                            label = "Decline",
                            containerColor = MaterialTheme.colorScheme.error,
                            onClick = {
                                model.declineCall()
                                onCallEnded()
                            }
                        )
                        CallButton(
                            icon = Icons.Default.Call,
                            label = "Accept",
                            containerColor = MaterialTheme.colorScheme.primary,
                            onClick = { model.acceptCall() }
                        )
                    }
                } else {
                    // In-call controls
                    Column(horizontalAlignment = Alignment.Companion.CenterHorizontally) {
                        Row(
                            modifier = Modifier.Companion.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // Passing showVideo as isAlternate gives translucent white buttons
                            // over video and theme colors otherwise.
                            CallControlButton(
                                if (isMuted) Icons.Default.MicOff else Icons.Default.Mic,
                                "Mute",
                                isMuted,
                                showVideo
                            ) { model.toggleMute() }
                            CallControlButton(
                                Icons.Default.VolumeUp,
                                "Speaker",
                                isSpeakerOn,
                                showVideo
                            ) { model.toggleSpeaker() }
                            CallControlButton(
                                if (isVideoEnabled) Icons.Default.Videocam else Icons.Default.VideocamOff,
                                "Video",
                                isVideoEnabled,
                                showVideo
                            ) { model.toggleVideo() }
                            CallControlButton(
                                Icons.Default.GraphicEq,
                                "Voice cloak",
                                isVoiceCloak,
                                showVideo
                            ) { model.toggleVoiceCloak() }
                            // isActive is always false here, so this button never takes the
                            // highlighted primary color. It only opens the contact picker.
                            CallControlButton(
                                Icons.Default.PersonAdd,
                                "Add",
                                false,
                                showVideo
                            ) { showConferenceSheet = true }
                        }
                        ComposeHelpers.spacer(24, Modifier.Companion)
                        CallButton(
                            icon = Icons.Default.CallEnd,
                            label = "End",
                            containerColor = MaterialTheme.colorScheme.error,
                            onClick = {
                                model.endCall()
                                onCallEnded()
                            }
                        )
                    }
                }
            }
        }
    }
}
