/*
 * Exposes an active group call to the UI as state flows. It combines the conference manager's peer
 * states and video tracks with the repository's active conference and names into a participant
 * list, with the local user first. Mute, camera and voice cloak are held as local flags, and each
 * change is also pushed to the manager's audio track, video setup or volume. A collector on peer
 * states leaves the conference once the last peer is gone, after at least one was present.
 * onCleared leaves in a separate scope if a conference is still active.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.webrtc.CameraSwitchHandler
import app.webrtc.ConferenceManager
import app.webrtc.PeerState
import com.tortara.app.data.repository.GroupRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Экран группового созвона: участники, приглашения, микрофон, камера и маскировка голоса.
 */
@HiltViewModel
class ConferenceCallViewModel @Inject constructor(
    private val groupRepository: GroupRepositoryImpl,
    private val conference: ConferenceManager
) : ViewModel() {

    val active: StateFlow<GroupRepositoryImpl.ActiveConference?> = groupRepository.activeConference

    private val _isMuted = MutableStateFlow(false)
    val isMuted: StateFlow<Boolean> = _isMuted.asStateFlow()

    private val _isVideo = MutableStateFlow(false)
    val isVideo: StateFlow<Boolean> = _isVideo.asStateFlow()

    /**
     * Starts as on whenever the manager's volume is anything but exactly 1f, so a cloak left on
     * before this ViewModel was created shows as enabled.
     */
    private val _voiceCloak = MutableStateFlow(conference.volume != 1f)
    val voiceCloak: StateFlow<Boolean> = _voiceCloak.asStateFlow()

    data class Participant(
        val userId: String,
        val name: String,
        val isSelf: Boolean,
        val videoTrack: VideoTrack?,
        val connecting: Boolean,
        val avatar: String?
    )

    /**
     * Recomputed whenever any of the three flows emits. The active conference value itself is
     * unused, but its emissions refresh names and avatars. Sharing stays alive 5 s after the last
     * subscriber leaves.
     */
    val participants: StateFlow<List<Participant>> = combine(
        conference.peerStates,
        conference.participants,
        groupRepository.activeConference
    ) { peerStates, videoParticipants, _ ->
        val myId = groupRepository.myUserId()
        val names = groupRepository.conferenceNames()
        // With no user id, the self entry uses the id "self", while avatarFor still receives null.
        val selfId = myId ?: "self"
        val self = Participant(selfId, groupRepository.myDisplayName(), isSelf = true, videoTrack = null, connecting = false, avatar = groupRepository.avatarFor(myId))
        // Sorted peer ids keep the order stable between emissions. A peer with no entry in the
        // video map gets a null track. A peer without a known name shows the first 8 characters of
        // its id, so "abcdef1234" becomes "abcdef12".
        val others = peerStates.keys.sorted().map { peerId ->
            Participant(
                userId = peerId,
                name = names[peerId] ?: peerId.take(8),
                isSelf = false,
                videoTrack = videoParticipants[peerId],
                connecting = peerStates[peerId] != PeerState.CONNECTED,
                avatar = groupRepository.avatarFor(peerId)
            )
        }
        listOf(self) + others
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Контакты, которых можно пригласить в текущий созвон. */
    val invitable: StateFlow<List<com.tortara.app.domain.model.Contact>> = combine(
        conference.peerStates, groupRepository.activeConference
    ) { _, active -> if (active == null) emptyList() else groupRepository.conferenceInvitableContacts() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Read once from the snapshot at construction, so later changes to the conference's video
        // mode do not update this flag.
        _isVideo.value = groupRepository.activeConference.value?.isVideo ?: false
    }

    /** Был ли в созвоне хоть один собеседник — чтобы выйти из созвона, когда ушёл последний. */
    private var hadPeers = false
    init {
        viewModelScope.launch {
            // hadPeers stops the initial empty map from ending the call before anyone joins. For
            // example, {} does nothing, {a} sets the flag, and a following {} leaves once. The
            // flag then resets, so further empty emissions do not call leave again.
            conference.peerStates.collect { peers ->
                if (peers.isNotEmpty()) hadPeers = true else if (hadPeers) {
                    hadPeers = false
                    groupRepository.leaveConference()
                }
            }
        }
    }

    /** Подключает рендерер к локальному видеотреку, если он есть. */
    fun attachLocalRenderer(renderer: SurfaceViewRenderer) {
        // Does nothing without a local track, and any exception from addSink is swallowed.
        try { conference.videoTrack?.addSink(renderer) } catch (_: Throwable) {}
    }

    fun eglContext(): org.webrtc.EglBase.Context = conference.eglBase.eglBaseContext

    fun toggleMute() {
        _isMuted.value = !_isMuted.value
        // The track is enabled with the negated new value, so muting (true) disables audio.
        conference.audioTrack?.setEnabled(!_isMuted.value)
    }

    fun switchCamera() {
        conference.cameraCapturer?.switchCamera(CameraSwitchHandler(conference))
    }

    /**
     * Включает камеру в идущем созвоне: добавляет видеотрек во все соединения
     * и запускает переговоры там, где сигнализация в состоянии STABLE.
     */
    fun enableVideo() {
        _isVideo.value = true
        // If starting video still leaves no track, the method returns with isVideo already set to
        // true.
        if (conference.videoTrack == null) conference.startLocalVideo()

        val track = conference.videoTrack ?: return
        conference.peerConnections.values.forEach { pc ->
            try {
                // A failure on one connection is swallowed, so the loop still reaches the rest.
                pc.peerConnection?.addTrack(track, listOf("conf_local_stream"))
            } catch (_: Throwable) {}
            // Only connections in STABLE signaling get setVideoSending(true). Others get the added
            // track but no such call here.
            if (pc.peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE) {
                pc.setVideoSending(true)
            }
        }
    }

    fun toggleVoiceCloak() {
        _voiceCloak.value = !_voiceCloak.value
        // Turning the cloak off restores exactly 1.0, which the initial check reads as off.
        conference.volume = if (_voiceCloak.value) 0.82f else 1.0f
    }

    fun invite(userId: String) {
        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared first.
        viewModelScope.launch { groupRepository.inviteToConference(userId) }
    }

    fun leave() {
        viewModelScope.launch { groupRepository.leaveConference() }
    }

    /**
     * Если созвон ещё активен — выходим из него в отдельной области,
     * так как viewModelScope к этому моменту уже отменён.
     */
    override fun onCleared() {
        super.onCleared()
        if (groupRepository.activeConference.value != null) {
            CoroutineScope(Dispatchers.Default).launch {
                withContext(NonCancellable) {
                    // runCatching discards any failure, and the new scope is not bound to any
                    // lifecycle.
                    runCatching { groupRepository.leaveConference() }
                }
            }
        }
    }
}
