package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.User
import com.tortara.app.domain.repository.ContactRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * View-model for the group-info / admin screen of a single group conversation.
 *
 * Observes the local [GroupEntity] row and live member list. All admin actions delegate
 * to [GroupRepositoryImpl]; calls are launched in [viewModelScope] and swallow errors.
 */
@HiltViewModel
class GroupInfoViewModel @Inject constructor(
    private val groupRepository: GroupRepositoryImpl,
    secureKeyStorage: SecureKeyStorage,
    contactRepository: ContactRepository,
) : ViewModel() {

    /**
     * The user id is read once and used to keep the user out of the contacts list.
     */
    private val myUserId: String = secureKeyStorage.getUserId() ?: ""

    /**
     * An empty string means no group has been selected yet. The admin actions, leave and close all
     * skip until load sets it.
     */
    private var gid: String = ""

    /** The group and member observers of the currently loaded group. */
    private var observeJob: Job? = null

    private val _group = MutableStateFlow<GroupEntity?>(null)
    val group: StateFlow<GroupEntity?> = _group.asStateFlow()

    private val _members = MutableStateFlow<List<GroupMemberEntity>>(emptyList())
    val members: StateFlow<List<GroupMemberEntity>> = _members.asStateFlow()

    private val _inviteHandle = MutableStateFlow<String?>(null)
    val inviteHandle: StateFlow<String?> = _inviteHandle.asStateFlow()

    /** The user's contacts, excluding the user themselves, as [User]s. */
    val contacts: StateFlow<List<User>> = contactRepository.getContacts()
        .map { list ->
            list.filter { it.userId != myUserId }
                .map { c -> c.user?.copy(displayName = c.displayName)
                    ?: User(id = c.userId, displayName = c.displayName, publicKey = "") }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** True when this user administers the group. */
    val isAdmin: StateFlow<Boolean> = _group
        .map { it?.myRole == "ADMIN" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Group-full signal from the repository. */
    val groupFull = groupRepository.getGroupFull()

    /** Maximum number of members in a group. */
    val maxMembers: Int = 20

    /**
     * Selects the group to show. Safe to call again with the same gid (no-op).
     * Kicks off the group + member observers.
     */
    fun load(gid: String) {
        // Returning early on the same gid keeps repeated calls, such as on recomposition, from
        // starting a second set of collectors.
        if (this.gid == gid) return
        this.gid = gid
        // Fire-and-forget; failures are ignored.
        viewModelScope.launch { runCatching { groupRepository.refreshMyProfile(gid) } }
        observeJob?.cancel()
        observeJob = viewModelScope.launch {
            launch {
                groupRepository.observeGroup(gid).collect { _group.value = it }
            }
            launch {
                groupRepository.observeMembers(gid).collect { _members.value = it }
            }
        }
        // The invite handle is fetched once per load and isn't observed afterwards.
        viewModelScope.launch {
            _inviteHandle.value = groupRepository.inviteHandle(gid)
        }
    }

    /**
     * The gid is read when the action is requested, so a later load of another group doesn't
     * retarget an action already launched.
     */
    fun rename(name: String) = run(gid) { groupRepository.renameGroup(it, name) }

    fun setAvatar(base64: String) = run(gid) { groupRepository.setAvatar(it, base64) }

    fun setShowSenderIdentity(show: Boolean) = run(gid) {
        groupRepository.setShowSenderIdentity(it, show)
    }

    fun setRosterVisible(visible: Boolean) = run(gid) {
        groupRepository.setRosterVisible(it, visible)
    }

    fun removeMember(memberId: String) = run(gid) { groupRepository.removeMember(it, memberId) }

    fun setRole(memberId: String, role: String) =
        run(gid) { groupRepository.setRole(it, memberId, role) }

    fun invite(userId: String) = run(gid) { groupRepository.inviteMember(it, userId) }

    /**
     * Unlike the other admin actions, this reports the outcome so the screen can navigate away or
     * show an error. The callbacks run in viewModelScope.
     */
    fun leave(onDone: () -> Unit, onError: () -> Unit = {}) {
        if (gid.isEmpty()) return
        viewModelScope.launch {
            runCatching { groupRepository.leaveGroup(gid) }
                .onSuccess { onDone() }
                .onFailure { onError() }
        }
    }

    fun close(onDone: () -> Unit, onError: () -> Unit = {}) {
        if (gid.isEmpty()) return
        viewModelScope.launch {
            runCatching { groupRepository.closeGroup(gid) }
                .onSuccess { onDone() }
                .onFailure { onError() }
        }
    }

    /**
     * An empty groupId means no group is loaded, so the action is dropped. Any failure is
     * swallowed and the caller gets no result.
     */
    private fun run(groupId: String, block: suspend (String) -> Unit) {
        if (groupId.isEmpty()) return
        viewModelScope.launch { runCatching { block(groupId) } }
    }

    companion object {
        /** The default callbacks of [leave] and [close]: do nothing. */
        @JvmStatic
        fun ignoreResult(): () -> Unit = {}

        @JvmStatic
        fun ignoreFailure(): () -> Unit = {}
    }
}
