/*
 * Draws the group call screen from the conference view model's flows. Each flow is collected into
 * Compose state, so any new value recomposes only what reads it. An effect keyed on the active
 * flag hands onBack to ActiveConferenceWatcher. The system back press and the hang-up button both
 * run ConferenceActions code 1, and the other buttons use codes 2, 3, 4 and 0. A remembered
 * showInvite flag opens a contact picker, and the picked user goes to ActionLambda kind 4. Each
 * participant tile shows, in this order of preference, a video track, the own camera view, or an
 * avatar.
 */
package app.call.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.call.VideoViewRelease
import app.ui.compose.ActionLambda
import app.ui.compose.AvatarImage
import app.ui.compose.ComposeScreenLambda
import app.ui.compose.ContactPickerDialog
import app.ui.participant.ParticipantOverlay
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import kotlinx.coroutines.CoroutineScope
import org.webrtc.SurfaceViewRenderer

/**
 * Group conference: a grid of participant tiles and the controls row (ConferenceActions codes).
 * When the conference is no longer active (left here or ended), [onBack] runs.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ConferenceCallScreen(onBack: () -> Unit, viewModel: ConferenceCallViewModel) {
    // Each collectAsState subscribes for as long as this composable stays in composition and
    // starts from the flow's current value.
    val active = viewModel.active.collectAsState()
    val participants = viewModel.participants.collectAsState()
    val invitable = viewModel.invitable.collectAsState()
    val isMuted = viewModel.isMuted.collectAsState()
    val isVideo = viewModel.isVideo.collectAsState()
    val voiceCloak = viewModel.voiceCloak.collectAsState()
    // The flag is remembered, so it survives recomposition. The add-user button sets it, and only
    // the dialog's dismiss clears it.
    val showInvite = remember { mutableStateOf(false) }

    // The effect restarts whenever the active flag changes, and the earlier run is cancelled
    // first. The file-level UNCHECKED_CAST suppression covers the cast to a suspend block.
    LaunchedEffect(active.value) {
        (ActiveConferenceWatcher(onBack, active, null) as suspend CoroutineScope.() -> Unit)(this)
    }
    // A fresh ConferenceActions with code 1 is built and invoked on every back press, the same
    // code the hang-up button uses.
    BackHandler { ConferenceActions(viewModel, 1).invoke() }

    if (showInvite.value) {
        // remember(viewModel) keeps the same invite action across recompositions and builds a new
        // one only when the view model changes.
        val invite = remember(viewModel) { ActionLambda(4, viewModel, showInvite) }
        // The picker lists the current invitable contacts and passes the chosen contact's userId
        // to invite. It stays open until showInvite is cleared.
        ContactPickerDialog(
            contacts = invitable.value,
            onContactSelected = { contact -> invite(contact.userId) },
            onDismiss = { showInvite.value = false },
        )
    }

    // The grid takes all height left over through weight(1f), and SpaceBetween keeps the controls
    // row and the hang-up box at the bottom.
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0E0C1A)).padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // One column for up to two people, two columns from three on.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (participants.value.size <= 2) 1 else 2),
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // Keying by userId lets a tile, with its video view, keep its state when the list
            // changes order. Two participants with the same userId would break the grid, because
            // lazy keys must be unique.
            items(participants.value, key = { it.userId }) { participant ->
                val tileModifier = Modifier.padding(4.dp).aspectRatio(3f / 4f)
                // Reading the track once into a local lets the null check smart-cast it for the
                // first branch.
                val track = participant.videoTrack
                // The first matching branch wins. A participant with a track gets video; the own
                // entry with video on and no track gets the local camera; anyone else, including
                // the own entry with video off, gets the avatar tile.
                when {
                    track != null -> Surface(tileModifier, shape = RoundedCornerShape(16.dp), color = Color.Black) {
                        // The non-null track is handed to ComposeScreenLambda kind 1 inside a
                        // black rounded surface.
                        ComposeScreenLambda(viewModel, participant, track, 1).invoke()
                    }
                    // The own camera has no track in the list; it is attached to the view directly.
                    participant.isSelf && isVideo.value -> Surface(tileModifier, shape = RoundedCornerShape(16.dp), color = Color.Black) {
                        Box(contentAlignment = Alignment.Center) {
                            // The factory runs once per view. It initialises the renderer with the
                            // view model's EGL context, shows the own picture mirrored and
                            // attaches the renderer as the local sink. VideoViewRelease(5) runs
                            // when the view leaves composition.
                            AndroidView(
                                factory = { ctx -> SurfaceViewRenderer(ctx).also { it.init(viewModel.eglContext(), null); it.setMirror(true); viewModel.attachLocalRenderer(it) } },
                                modifier = Modifier.fillMaxSize(),
                                onRelease = remember { VideoViewRelease(5) },
                            )
                            // Placed after the AndroidView in the Box, so the name label draws
                            // over the video at the bottom.
                            ParticipantOverlay.Label(participant, Modifier.align(Alignment.BottomCenter))
                        }
                    }
                    else -> ParticipantTile(participant, tileModifier)
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and label follow the mute state; while muted, the label offers the unmute
            // action.
            CallControlButton(
                if (isMuted.value) Icons.Default.MicOff else Icons.Default.Mic,
                if (isMuted.value) stringResource(R.string.call_unmute) else stringResource(R.string.call_mute),
                isMuted.value,
                true,
                onClick = remember(viewModel) { ConferenceActions(viewModel, 2) } as () -> Unit,
            )
            // The camera button works the same way, with code 3 and the video flag.
            CallControlButton(
                if (isVideo.value) Icons.Default.Videocam else Icons.Default.VideocamOff,
                if (isVideo.value) stringResource(R.string.call_video_off) else stringResource(R.string.call_video_on),
                isVideo.value,
                true,
                onClick = remember(viewModel) { ConferenceActions(viewModel, 3) } as () -> Unit,
            )
            // Switching cameras is offered only while own video is on.
            if (isVideo.value) {
                CallControlButton(
                    Icons.Default.Cameraswitch,
                    stringResource(R.string.call_switch_camera),
                    false,
                    true,
                    onClick = remember(viewModel) { ConferenceActions(viewModel, 4) } as () -> Unit,
                )
            }
            CallControlButton(
                Icons.Default.GraphicEq,
                "Voice cloak",
                voiceCloak.value,
                true,
                onClick = remember(viewModel) { ConferenceActions(viewModel, 0) } as () -> Unit,
            )
            // This button only opens the picker; the invitation is sent when a contact is chosen.
            CallControlButton(
                Icons.Default.PersonAdd,
                stringResource(R.string.call_add_user),
                false,
                true,
                onClick = { showInvite.value = true },
            )
        }
        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
            // Hang-up invokes the same ConferenceActions code 1 as the back press.
            CallButton(
                icon = Icons.Default.CallEnd,
                label = stringResource(R.string.call_hangup),
                containerColor = MaterialTheme.colorScheme.error,
                onClick = remember(viewModel) { ConferenceActions(viewModel, 1) } as () -> Unit,
            )
        }
    }
}

/** A tile without video: the participant's avatar, and the name chip at the bottom. */
@Composable
fun ParticipantTile(participant: ConferenceCallViewModel.Participant, modifier: Modifier) {
    Surface(modifier, shape = RoundedCornerShape(16.dp), color = Color(0xFF1E1B33)) {
        Box(contentAlignment = Alignment.Center) {
            // The initials are the first two characters of the name in upper case: "ann" gives
            // "AN", a one-letter name gives one letter and an empty name gives none.
            AvatarImage(avatarUri = participant.avatar, initials = participant.name.take(2).uppercase(), size = 72.dp)
            ParticipantOverlay.Label(participant, Modifier.align(Alignment.BottomCenter))
        }
    }
}
