/*
 * Runs MLS groups on this device: it creates groups, adds and removes members, carries admin
 * settings, text and file messages, read receipts and reports, and signals group calls. Outbound
 * work goes one way: the code builds a GroupApp, MLS-encrypts it, wraps it in an Env and seals a
 * copy to each other member. Inbound work goes the other way: handleInbound takes the inbound
 * lock, decodes the Env, dispatches on its kind and hands MLS application plaintext to handleApp.
 * Groups, members, messages and chats live in the DAOs. Pending joins, invites and conference
 * state live in memory maps and StateFlows. A join works only after a ticket recorded by
 * prepareJoin is matched by a later Welcome.
 */
package com.tortara.app.data.repository

import android.util.Log
import app.media.Base64Codec
import com.tortara.app.crypto.AesGcm
import com.tortara.app.crypto.MessageEncryption
import com.tortara.app.crypto.MlsIncoming
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.crypto.amf.AmfManager
import com.tortara.app.crypto.mls.MlsManager
import com.tortara.app.crypto.secureRandomBytes
import com.tortara.app.data.local.dao.ChatDao
import com.tortara.app.data.local.dao.GroupDao
import com.tortara.app.data.local.dao.MessageDao
import com.tortara.app.data.local.entity.ChatEntity
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.BlobApi
import com.tortara.app.data.remote.api.BlobPutRequest
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.RendezvousSendRequest
import com.tortara.app.data.remote.api.UserApi
import app.webrtc.IceCandidateReceiver
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.remote.dto.TsReportBody
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.Contact
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageStatus
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.repository.ContactRepository
import com.tortara.app.service.NotificationHelper
import java.io.File
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Groups over MLS. The group's commits, welcomes and application messages travel one-to-one: each
 * is an [Env] (its `g` field names the group) ratchet-encrypted, sealed to one member and posted to
 * that member's inbox mailbox, where [MessageRepositoryImpl] opens it and hands it to [handleInbound].
 * Key packages are asked of the invitee (or come with a join request) and answered the same way.
 */
class GroupRepositoryImpl(
    internal val mlsManager: MlsManager,
    internal val groupDao: GroupDao,
    private val messageDao: MessageDao,
    private val chatDao: ChatDao,
    private val messageEncryption: MessageEncryption,
    private val rendezvousApi: RendezvousApi,
    private val userApi: UserApi,
    private val anonDirectory: AnonDirectoryApi,
    private val contactRepository: () -> Any?,
    internal val secureKeyStorage: SecureKeyStoreCommon,
    internal val blobApi: BlobApi,
    private val notificationHelper: NotificationHelper,
    private val lifecycleObserver: () -> Any?,
    internal val conferenceManager: Any,
    private val webRtcApi: WebRtcApi,
    private val amfManager: AmfManager,
) : GroupInbound {

    /** One sealed group package: [k] names the kind, [d] carries MLS bytes (Base64), [r] the roster. */
    @Serializable
    data class Env(
        val g: String,
        val k: String,
        val cid: String = "",
        val a: String = "",
        val s: String? = null,
        val i: String? = null,
        val t: Long = 0,
        val d: String? = null,
        val r: String? = null,
        val n: String? = null,
        val m: String? = null,
        val c: String? = null,
    )

    /** The MLS application payload: [t] names the kind; fr* hold the AMF franking of [txt]. */
    @Serializable
    data class GroupApp(
        val t: String,
        val sid: String,
        val sn: String? = null,
        val txt: String = "",
        val mid: String = "",
        val key: String? = null,
        val fn: String? = null,
        val fs: Long = 0,
        val mt: String? = null,
        val mtype: String = "TEXT",
        val blob: HashMap<String, String>? = null,
        val frk: String? = null,
        val frc: String? = null,
        val frs: String? = null,
        val frp: String? = null,
    )

    /**
     * Wire form of one roster member, written by roster() and read by applyRoster: m member id, u
     * real user id, n display name, av avatar, leaf MLS leaf index, x and p the hex X25519 and
     * secp256k1 public keys.
     */
    @Serializable
    private data class RosterEntry(val m: String, val u: String?, val role: String, val n: String?, val av: String?,
                                   val leaf: Int, val x: String?, val p: String?)

    /**
     * Content of an invite handle: g group id, n group name, c random join code, a the author's
     * user id that join requests are sealed to.
     */
    @Serializable
    private data class Handle(val g: String, val n: String, val c: String, val a: String)

    /**
     * What the UI shows before joining by handle; code is the handle's c, which a jreq must echo
     * back.
     */
    data class GroupInvitePreview(val handle: String, val name: String, val code: String, val authorId: String)

    /**
     * A join request waiting for the admin's decision; its key package is held apart in
     * joinKeyPackages under "gid|joinerUserId".
     */
    data class PendingJoin(val gid: String, val joinerUserId: String, val joinerName: String, val groupName: String)

    /**
     * Emitted once a Welcome has been processed and the group saved here; cleared by
     * clearGroupAdded.
     */
    data class GroupAdded(val gid: String, val groupName: String)

    /**
     * A call offered to this user by fromUserId; set only while no conference is active here.
     */
    data class IncomingConference(val gid: String, val callId: String, val isVideo: Boolean, val groupName: String,
                                  val fromUserId: String)

    /**
     * The running conference; peers holds the user ids that sent "join" for this callId and are
     * removed on their "leave" or "decline".
     */
    data class ActiveConference(val gid: String, val callId: String, val isVideo: Boolean,
                                val peers: Set<String> = emptySet())

    /**
     * Log tag; handleInbound logs failed envelopes under it.
     */
    internal val TAG = "GroupRepository"
    /**
     * Unknown JSON keys are ignored, so an Env or GroupApp carrying fields this code lacks still
     * decodes.
     */
    internal val json = Json { ignoreUnknownKeys = true }
    /**
     * Shared with the fan-out helpers; at most 4 permits are held at once.
     */
    internal val fanOutSemaphore = Semaphore(4)
    /**
     * Outlives any caller's scope. SupervisorJob keeps one failed child, such as a signal
     * collector or a leave notice, from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Serialises every inbound envelope, so MLS commits and application messages are processed one
     * after another in arrival order.
     */
    private val inboundLock = Mutex()
    /**
     * Only one encrypt-and-seal pair runs at a time, however many fan-out coroutines call
     * sealToPeer concurrently.
     */
    private val sealLock = Mutex()

    /** Group id -> member id of a join prepared here and waiting for its Welcome. */
    private val joinTickets = ConcurrentHashMap<String, String>()
    /** "gid|userId" of the users invited here whose key package is awaited. */
    private val invited = ConcurrentHashMap.newKeySet<String>()
    /** "gid|userId" -> (key package, member id) of a join request waiting for the admin. */
    private val joinKeyPackages = ConcurrentHashMap<String, Pair<String, String>>()

    /**
     * Backing list for pendingJoins; at most one entry per (gid, joiner) pair, because a repeated
     * jreq replaces the earlier entry.
     */
    private val _pendingJoins = MutableStateFlow<List<PendingJoin>>(emptyList())
    val pendingJoins: StateFlow<List<PendingJoin>> = _pendingJoins.asStateFlow()
    private val _groupAdded = MutableStateFlow<GroupAdded?>(null)
    val groupAdded: StateFlow<GroupAdded?> = _groupAdded.asStateFlow()
    /**
     * Set true when an invite is refused because the group already has MAX_MEMBERS members;
     * nothing here resets it.
     */
    private val _groupFull = MutableStateFlow(false)
    /**
     * Non-null while this user is in a call; handleCsig ignores offers, answers, candidates and
     * joins whose callId differs.
     */
    private val _activeConference = MutableStateFlow<ActiveConference?>(null)
    val activeConference: StateFlow<ActiveConference?> = _activeConference.asStateFlow()
    /**
     * A call offer waiting for joinConference or declineConference; both clear it.
     */
    private val _incomingConference = MutableStateFlow<IncomingConference?>(null)
    val incomingConference: StateFlow<IncomingConference?> = _incomingConference.asStateFlow()

    // ── Helpers ──

    internal fun hex(b: ByteArray): String = b.joinToString("") { "%02x".format(it) }
    /**
     * Reads two hex digits per byte, for example "0aff" becomes [0x0a, 0xff]. An odd-length string
     * leaves a one-digit last chunk that still parses as a single digit.
     */
    internal fun unhex(s: String): ByteArray = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    /**
     * Base64 here carries MLS bytes, key packages, franking values and keys inside Env and
     * GroupApp.
     */
    internal fun b64e(b: ByteArray): String = Base64Codec.encode(b)
    private fun b64d(s: String): ByteArray = Base64Codec.decode(s)
    internal fun nowMs(): Long = System.currentTimeMillis()
    /**
     * A group's chat and messages are stored under "grp:" plus the hex group id;
     * reportGroupMessage strips the same prefix to recover the id.
     */
    private fun chatId(gid: String) = "grp:$gid"
    /**
     * An unset nickname becomes the empty string, so roster entries and key-package replies never
     * carry null here.
     */
    private fun nick(): String = secureKeyStorage.getNickname() ?: ""
    fun myUserId(): String? = secureKeyStorage.getUserId()
    fun myDisplayName(): String = nick()
    fun getGroupFull(): StateFlow<Boolean> = _groupFull.asStateFlow()
    fun clearGroupAdded() { _groupAdded.value = null }

    /**
     * Throws IllegalArgumentException when the group is not stored on this device.
     */
    private suspend fun requireGroup(gid: String): GroupEntity = groupDao.getGroup(gid) ?: throw IllegalArgumentException("no group $gid")

    /**
     * check throws IllegalStateException when this user's stored role is not "ADMIN", so every
     * admin operation fails before it touches MLS or the network.
     */
    private suspend fun requireAdmin(gid: String): GroupEntity = requireGroup(gid).also { check(it.myRole == "ADMIN") { "not an admin" } }

    /** (secp256k1, X25519) keys of a user from the directory. */
    internal suspend fun peerKeys(userId: String): Pair<ByteArray, ByteArray>? = runCatching {
        // The non-local return inside runCatching makes peerKeys return null when the directory
        // sends no body; any thrown error also ends as null.
        val dto = anonDirectory.getUser(userId).body() ?: return null
        // The directory's secp256k1 key arrives as hex and its X25519 key as Base64; both are
        // decoded to raw bytes. The pair order (secp, X25519) is what sealToPeer expects.
        Pair(unhex(dto.publicKey), b64d(dto.x25519PublicKey))
    }.getOrNull()

    /** Seals [env] to [userId] and posts it to that user's inbox mailbox. */
    internal suspend fun sealToPeer(userId: String, keys: Pair<ByteArray, ByteArray>, env: Env): Boolean {
        // Without this user's own id nothing can be sealed, so the send reports false instead of
        // throwing.
        val me = myUserId() ?: return false
        // Encryption and sealing happen under sealLock. Only the network send outside the lock
        // runs in parallel. Errors thrown while encrypting reach the caller.
        val sealed = sealLock.withLock {
            // The whole Env, including its group id and kind, is encrypted as one JSON string for
            // the recipient's two public keys.
            val payload = messageEncryption.encryptMessageAsPayload(json.encodeToString(Env.serializer(), env),
                userId, keys.first, keys.second, "message")
            // The payload is wrapped as a sealed-sender package naming this user as sender,
            // encrypted to the recipient's X25519 key, and serialised to JSON.
            json.encodeToString(MessageEncryption.SealedSenderPackage.serializer(),
                messageEncryption.createSealedSender(payload, me, keys.second))
        }
        // The mailbox is derived from the recipient's id and X25519 key. The result is true only
        // when the rendezvous server accepts the post.
        return rendezvousApi.send(RendezvousSendRequest(messageEncryption.selfInboxId(userId, keys.second), sealed)).isSuccessful
    }

    /** Conference signalling to one peer. */
    internal suspend fun sealCsig(peerId: String, env: Env) {
        // A peer whose keys cannot be fetched is skipped without error.
        val keys = peerKeys(peerId) ?: return
        // Send failures and exceptions are swallowed, so one unreachable peer never stops a loop
        // over several peers.
        runCatching { sealToPeer(peerId, keys, env) }
    }

    /** Sends MLS ciphertext [ct] to every member but [myMemberId]. */
    internal suspend fun fanOutMls(gid: ByteArray, ct: ByteArray, myMemberId: String) = coroutineScope {
        // The group id travels as hex in Env.g while MLS takes raw bytes; the ciphertext is Base64
        // in d under kind "mls".
        val id = hex(gid)
        // Recipients are the stored members minus this device's own member id.
        fanOutMlsToMembers(this, groupDao.getMembers(id).filter { it.memberId != myMemberId }, this@GroupRepositoryImpl,
            Env(g = id, k = "mls", d = b64e(ct), t = nowMs()))
    }

    /**
     * Like fanOutMls but with a ready Env and a set of excluded member ids. addMember uses it to
     * keep a commit from the newcomer, who gets a Welcome instead.
     */
    private suspend fun fanOutEnv(gid: String, except: Set<String>, env: Env) = coroutineScope {
        fanOutMlsToMembers(this, groupDao.getMembers(gid).filter { it.memberId !in except }, this@GroupRepositoryImpl, env)
    }

    /** Encrypts [app] for the group and sends it to the other members. */
    private suspend fun sendApp(group: GroupEntity, app: GroupApp) {
        // The GroupApp JSON is MLS-encrypted under the group's current epoch and sent to all other
        // members. Failures propagate, which is why callers that must not fail wrap it in
        // runCatching.
        val g = unhex(group.gid)
        fanOutMls(g, mlsManager.encrypt(g, json.encodeToString(GroupApp.serializer(), app).toByteArray()), group.myMemberId)
    }

    /**
     * Serialises every stored member of the group as a RosterEntry list; it is sent with commits
     * and Welcomes so receivers can rebuild their member table.
     */
    private suspend fun roster(gid: String): String = json.encodeToString(ListSerializer(RosterEntry.serializer()),
        groupDao.getMembers(gid).map { RosterEntry(it.memberId, it.realUserId, it.role, it.displayName, it.avatar, it.leafIndex, it.x25519Pub, it.secpPub) })

    /**
     * A null roster leaves the member table as it is, for example a commit sent without r.
     */
    private suspend fun applyRoster(group: GroupEntity, roster: String?) {
        roster ?: return
        val entries = json.decodeFromString(ListSerializer(RosterEntry.serializer()), roster)
        // The roster replaces the member list entirely, so members missing from it are deleted
        // here. Every member's addedAtMs is reset to now.
        groupDao.deleteAllMembers(group.gid)
        groupDao.upsertMembers(entries.map {
            GroupMemberEntity(group.gid, it.m, it.role, it.n, it.av, it.leaf, it.u, it.x, it.p, nowMs())
        })
        // When the roster lists this device's member with another role, the group's myRole
        // follows. This is how a promotion or demotion reaches requireAdmin.
        entries.firstOrNull { it.m == group.myMemberId }?.let { if (it.role != group.myRole) groupDao.setMyRole(group.gid, it.role) }
    }

    /**
     * Idempotent: the chat row is created only when absent, so a repeated Welcome or createGroup
     * does not reset it.
     */
    private suspend fun ensureChat(gid: String, name: String) {
        if (chatDao.getChatById(chatId(gid)) == null) {
            val now = Instant.fromEpochMilliseconds(nowMs())
            chatDao.insertChat(ChatEntity(id = chatId(gid), type = "GROUP", name = name, createdAt = now, updatedAt = now))
        }
    }

    /**
     * A 32-byte value exported from the group's MLS state under the AMF receiver label. Sender and
     * receivers derive the same seed only while they share the epoch, which franking verification
     * and reports rely on.
     */
    private suspend fun groupSeed(gid: String): ByteArray = mlsManager.exportSecret(unhex(gid), AmfManager.GROUP_RECEIVER_LABEL, 32u)

    // ── Observing ──

    fun observeGroups(): Flow<List<GroupEntity>> = groupDao.getGroups()

    /**
     * Emits null once the group is deleted, for example after leaveGroup.
     */
    fun observeGroup(gid: String): Flow<GroupEntity?> = groupDao.observeGroup(gid)

    fun observeMembers(gid: String): Flow<List<GroupMemberEntity>> = groupDao.observeMembers(gid)

    /**
     * Re-emits whenever either the group row or its member list changes; a deleted group maps
     * through asChat with a null group.
     */
    fun observeGroupAsChat(gid: String): Flow<Chat?> =
        combine(groupDao.observeGroup(gid), groupDao.observeMembers(gid)) { group, members -> group.asChat(members) }

    /**
     * Sender names come from the member table keyed by real user id, or by member id when none is
     * known. A sender absent from the current roster gets a null name.
     */
    fun observeMessagesAsDecrypted(gid: String): Flow<List<DecryptedMessage>> =
        combine(messageDao.getMessagesByChatId(chatId(gid)), groupDao.observeMembers(gid)) { rows, members ->
            val names = members.associate { (it.realUserId ?: it.memberId) to it.displayName }
            // Each row is converted with the name looked up in the latest member list, so renames
            // apply to old messages too.
            rows.map { it.toDecrypted(names[it.senderId]) }
        }

    /**
     * Unknown type strings fall back to TEXT and unknown status strings to SENT; isRead is true
     * only for status "READ".
     */
    private fun MessageEntity.toDecrypted(senderName: String?) = DecryptedMessage(
        id = id, chatId = chatId, senderId = senderId, content = content,
        type = runCatching { MessageType.valueOf(type) }.getOrDefault(MessageType.TEXT),
        status = runCatching { MessageStatus.valueOf(status) }.getOrDefault(MessageStatus.SENT),
        timestamp = timestamp, isRead = status == "READ", isPinned = isPinned, isEdited = isEdited,
        fileId = fileId, fileName = fileName, fileSize = fileSize, mimeType = mimeType, senderDisplayName = senderName,
    )

    /**
     * Every member user id across all stored groups except this user's own.
     */
    override suspend fun pollableMemberUserIds(): List<String> = groupDao.getAllMemberUserIds().filter { it != myUserId() }

    /**
     * Empty when no conference is active; otherwise the user ids that joined this call.
     */
    override fun conferencePeerUserIds(): List<String> = _activeConference.value?.peers?.toList() ?: emptyList()

    // ── Creating and membership ──

    /** Creates a group with this user as its only member and admin; returns the group id. */
    suspend fun createGroup(name: String): String {
        // Fails before creating any MLS state when no user id is stored.
        val me = myUserId() ?: throw IllegalStateException("Not authenticated")
        // 16 random bytes give a 32-character hex group id, which is also the MLS group id after
        // unhex.
        val g = secureRandomBytes(16)
        val gid = hex(g)
        // MLS returns this device's member identity bytes; their hex form is the member id stored
        // on the group and in the roster.
        val memberId = hex(mlsManager.createGroup(g))
        val now = nowMs()
        // A new group starts as a PEER group at epoch 0, open, with roster and sender identity
        // visible, and with disappearing messages off.
        groupDao.upsertGroup(GroupEntity(gid = gid, name = name, createdAtMs = now, mode = "PEER", myMemberId = memberId,
            myRole = "ADMIN", rosterVisibleToAll = true, showSenderIdentityInChat = true, disappearingSeconds = 0,
            lastEpoch = 0, isClosed = false, updatedAtMs = now))
        // The creator is the only member at leaf 0, with hex copies of both public keys so later
        // rosters can carry them.
        groupDao.upsertMember(GroupMemberEntity(gid = gid, memberId = memberId, role = "ADMIN", displayName = nick(),
            avatar = secureKeyStorage.getLocalAvatar(), leafIndex = 0, realUserId = me,
            x25519Pub = secureKeyStorage.getX25519PublicKey()?.let { hex(it) },
            secpPub = secureKeyStorage.getSecp256k1PublicKey()?.let { hex(it) }, addedAtMs = now))
        // The chat is created under the group's name so the group appears among chats at once.
        ensureChat(gid, name)
        return gid
    }

    /** Asks [userId] for a key package; the member is added when it arrives. */
    suspend fun inviteMember(gid: String, userId: String): Boolean {
        // Only an admin can invite; a missing group or a non-admin role throws.
        val group = requireAdmin(gid)
        // The cap counts stored members: with 20 members the invite is refused and groupFull turns
        // true, while with 19 it proceeds.
        if (groupDao.getMembers(gid).size >= MAX_MEMBERS) {
            _groupFull.value = true
            return false
        }
        // Without the invitee's directory keys nothing is recorded and false is returned.
        val keys = peerKeys(userId) ?: return false
        // The "gid|userId" mark lets handleEnv accept exactly one "kp" reply from this user for
        // this group; replies without it are ignored.
        invited += "$gid|$userId"
        // The "inv" envelope carries only the group name. The invitee answers with a key package,
        // which leads to addMember.
        return sealToPeer(userId, keys, Env(g = gid, k = "inv", n = group.name, t = nowMs()))
    }

    /** Adds the holder of [keyPackage]: the commit goes to the members, the Welcome and roster to the newcomer. */
    private suspend fun addMember(gid: String, userId: String, keyPackage: String, memberId: String, name: String?) {
        // Runs on the admin after a "kp" reply or an accepted join request; non-admins throw.
        val group = requireAdmin(gid)
        val g = unhex(gid)
        // Without the newcomer's keys the add stops before any MLS commit is made.
        val keys = peerKeys(userId) ?: return
        // One commit for existing members and one Welcome for the newcomer come from the same key
        // package.
        val bundle = mlsManager.addMembers(g, listOf(b64d(keyPackage)))
        // The newcomer's leaf is found by matching its MLS identity to the given member id; first
        // throws if none matches.
        val leaf = mlsManager.members(g).first { hex(it.identity) == memberId }.leafIndex.toInt()
        // The newcomer is stored before roster() runs, so the roster sent with the commit and the
        // Welcome already includes it.
        groupDao.upsertMember(GroupMemberEntity(gid = gid, memberId = memberId, role = "MEMBER", displayName = name,
            leafIndex = leaf, realUserId = userId, x25519Pub = hex(keys.second), secpPub = hex(keys.first), addedAtMs = nowMs()))
        val roster = roster(gid)
        // The commit goes to every member except this admin and the newcomer.
        fanOutEnv(gid, setOf(group.myMemberId, memberId), Env(g = gid, k = "commit", d = b64e(bundle.commit), r = roster, t = nowMs()))
        // The Welcome carries the roster and group name, which the newcomer uses to create its
        // group row.
        sealToPeer(userId, keys, Env(g = gid, k = "welcome", d = b64e(bundle.welcome), r = roster, n = group.name, t = nowMs()))
        // The stored epoch is refreshed from MLS after the commit.
        groupDao.setEpoch(gid, mlsManager.epoch(g), nowMs())
    }

    /**
     * Admin only. An unknown member id returns quietly without changing MLS state.
     */
    suspend fun removeMember(gid: String, memberId: String) {
        val group = requireAdmin(gid)
        val member = groupDao.getMember(gid, memberId) ?: return
        val g = unhex(gid)
        // The commit removes the member's stored leaf index; it is made before the local row goes.
        val commit = mlsManager.removeMembers(g, listOf(member.leafIndex.toUInt()))
        // The member row is deleted before the roster is built and before fan-out, so the removed
        // member neither appears in the roster nor receives the commit.
        groupDao.deleteMember(gid, memberId)
        fanOutEnv(gid, setOf(group.myMemberId), Env(g = gid, k = "commit", d = b64e(commit), r = roster(gid), t = nowMs()))
        // The removed member gets a separate "rm" envelope, which makes that device mark the group
        // closed and forget its MLS state.
        member.realUserId?.let { sealCsig(it, Env(g = gid, k = "rm", t = nowMs())) }
        groupDao.setEpoch(gid, mlsManager.epoch(g), nowMs())
    }

    /** Tells the group this member leaves, then drops the group here; an admin removes the member. */
    suspend fun leaveGroup(gid: String) {
        // Unlike admin operations, any member may leave.
        val group = requireGroup(gid)
        // The "leave" notice is best effort and skipped for closed groups. Another admin then
        // removes this member by commit, as handleApp's "leave" case shows.
        if (!group.isClosed) runCatching { sendApp(group, GroupApp(t = "leave", sid = group.myMemberId)) }
        dropGroup(gid)
    }

    /**
     * Deletes every local trace of the group: MLS state (errors ignored), messages, chat, members
     * and the group row, in that order.
     */
    private suspend fun dropGroup(gid: String) {
        runCatching { mlsManager.forget(unhex(gid)) }
        messageDao.deleteMessagesByChatId(chatId(gid))
        chatDao.deleteChat(chatId(gid))
        groupDao.deleteAllMembers(gid)
        groupDao.deleteGroup(gid)
    }

    /**
     * The "close" message goes out first; if it fails, the exception leaves the group open here.
     */
    suspend fun closeGroup(gid: String) {
        val group = requireAdmin(gid)
        sendApp(group, GroupApp(t = "close", sid = group.myMemberId))
        groupDao.markClosed(gid, nowMs())
    }

    // ── Invite handles ──

    /** The group's invite handle, made once by an admin. */
    suspend fun inviteHandle(gid: String): String? {
        // Unknown groups give null; an existing handle is returned as is, so it stays the same
        // once made.
        val group = groupDao.getGroup(gid) ?: return null
        group.inviteHandle?.let { return it }
        // Only an admin can make a handle, because only an admin accepts the join requests it
        // leads to.
        if (group.myRole != "ADMIN") return null
        // The handle is "grpinv" plus Base64 JSON of the group id, name, an 8-byte random code in
        // hex and this user's id. Without a user id the whole call returns null.
        val handle = "grpinv" + Base64Codec.encode(json.encodeToString(Handle.serializer(),
            Handle(gid, group.name, hex(secureRandomBytes(8)), myUserId() ?: return null)).toByteArray())
        // The handle is stored on the group row; the jreq handler checks incoming codes against
        // this stored copy.
        groupDao.updateGroup(group.copy(inviteHandle = handle, updatedAtMs = nowMs()))
        return handle
    }

    /**
     * Surrounding whitespace and the "grpinv" prefix are removed before decoding. Bad Base64 or
     * bad JSON throws.
     */
    private fun parseHandle(handle: String): Handle =
        json.decodeFromString(Handle.serializer(), String(Base64Codec.decode(handle.trim().removePrefix("grpinv"))))

    /**
     * The preview keeps the trimmed handle and exposes name, code and author.
     */
    fun previewInviteHandle(handle: String): GroupInvitePreview =
        parseHandle(handle).let { GroupInvitePreview(handle.trim(), it.n, it.c, it.a) }

    /** Sends a key package with the handle's code to the handle's author. */
    suspend fun requestJoinByHandle(handle: String): Boolean {
        // A malformed handle throws here, before any key package is made.
        val h = parseHandle(handle)
        val keys = peerKeys(h.a) ?: return false
        // prepareJoin makes a fresh key package and member identity. The ticket is kept per group,
        // so a later request for the same group replaces the earlier member id.
        val ticket = mlsManager.prepareJoin()
        joinTickets[h.g] = hex(ticket.memberId)
        // The jreq carries the handle's code, the key package, the member id and this user's
        // nickname to the handle's author.
        return sealToPeer(h.a, keys, Env(g = h.g, k = "jreq", c = h.c, d = b64e(ticket.keyPackage), m = hex(ticket.memberId),
            n = nick(), t = nowMs()))
    }

    suspend fun respondJoinRequest(gid: String, joinerUserId: String, accept: Boolean) {
        // The pending entry is read first to recover the joiner's display name for the roster.
        val pending = _pendingJoins.value.firstOrNull { it.gid == gid && it.joinerUserId == joinerUserId }
        // The request leaves the UI list whether it is accepted or declined.
        _pendingJoins.value = _pendingJoins.value.filterNot { it.gid == gid && it.joinerUserId == joinerUserId }
        // Without a stored key package nothing more happens; removing it means a second response
        // for the same request does nothing.
        val (keyPackage, memberId) = joinKeyPackages.remove("$gid|$joinerUserId") ?: return
        // Accepting runs the same addMember path as an invite; declining sends nothing back to the
        // joiner.
        if (accept) addMember(gid, joinerUserId, keyPackage, memberId, pending?.joinerName)
    }

    // ── Admin settings ──

    suspend fun setRole(gid: String, memberId: String, role: String) {
        // Admin settings are applied locally before the change is broadcast. Receivers apply it
        // only when the sender's stored role is ADMIN.
        val group = requireAdmin(gid)
        groupDao.setMemberRole(gid, memberId, role)
        // txt carries the new role and mid the target member id.
        sendApp(group, GroupApp(t = "role", sid = group.myMemberId, txt = role, mid = memberId))
    }

    suspend fun renameGroup(gid: String, name: String) {
        // Receivers store the same name through their "rename" case.
        val group = requireAdmin(gid)
        groupDao.setName(gid, name, nowMs())
        sendApp(group, GroupApp(t = "rename", sid = group.myMemberId, txt = name))
    }

    suspend fun setAvatar(gid: String, base64: String) {
        // The avatar travels as a Base64 string inside txt.
        val group = requireAdmin(gid)
        groupDao.setAvatar(gid, base64, nowMs())
        sendApp(group, GroupApp(t = "avatar", sid = group.myMemberId, txt = base64))
    }

    suspend fun setRosterVisible(gid: String, visible: Boolean) {
        // The flag travels as "true" or "false" and is read back with toBoolean.
        val group = requireAdmin(gid)
        groupDao.setRosterVisible(gid, visible)
        sendApp(group, GroupApp(t = "roster", sid = group.myMemberId, txt = visible.toString()))
    }

    suspend fun setShowSenderIdentity(gid: String, show: Boolean) {
        // Same pattern as setRosterVisible, with kind "sender".
        val group = requireAdmin(gid)
        groupDao.setShowSenderIdentity(gid, show)
        sendApp(group, GroupApp(t = "sender", sid = group.myMemberId, txt = show.toString()))
    }

    /** Sends this user's nickname and avatar to the group when they differ from the roster's. */
    suspend fun refreshMyProfile(gid: String) {
        // Any member may send a profile update for itself.
        val group = requireGroup(gid)
        // Without this device's own member row there is nothing to compare, so nothing is sent.
        val me = groupDao.getMember(gid, group.myMemberId) ?: return
        val avatar = secureKeyStorage.getLocalAvatar()
        // Nothing is sent when both the nickname and the avatar already match the stored row.
        if (me.displayName == nick() && me.avatar == avatar) return
        // The local row is updated before sending, so a failed send throws but the local change
        // stays.
        groupDao.upsertMember(me.copy(displayName = nick(), avatar = avatar))
        // A missing avatar goes out as the empty string, which receivers turn back into null.
        sendApp(group, GroupApp(t = "profile", sid = group.myMemberId, sn = nick(), txt = avatar ?: ""))
    }

    // ── Messages ──

    suspend fun sendMessage(gid: String, content: String): DecryptedMessage {
        // A missing group throws, and so does a closed one on the next check.
        val group = requireGroup(gid)
        check(!group.isClosed) { "group closed" }
        // The franking may be null; the fr* fields then stay null and receivers keep no franking
        // for the message.
        val franking = amfManager.frank(groupSeed(gid), content.toByteArray())
        // The random UUID is both the stored message id and the mid receivers use to drop
        // duplicates.
        val app = GroupApp(t = "text", sid = group.myMemberId, sn = nick(), txt = content, mid = UUID.randomUUID().toString(),
            frk = franking?.frankKey?.let { b64e(it) }, frc = franking?.commit?.let { b64e(it) },
            frs = franking?.sig?.let { b64e(it) }, frp = b64e(amfManager.myAmfPublicKey()))
        // The message is stored as PENDING before sending, so it shows at once and its outcome can
        // be recorded.
        val entity = MessageEntity(id = app.mid, chatId = chatId(gid), senderId = myUserId() ?: "", content = content,
            type = MessageType.TEXT.name, status = "PENDING", timestamp = Instant.fromEpochMilliseconds(nowMs()))
        messageDao.insertMessage(entity)
        // The chat's last message becomes this text; the false flag sets it apart from the
        // incoming path, which passes true.
        chatDao.updateLastMessage(entity.chatId, entity.id, nowMs(), entity.senderId, content, false)
        // Send errors are caught here only to record them on the row.
        val sent = runCatching { sendApp(group, app) }.isSuccess
        messageDao.updateMessageStatus(entity.id, if (sent) "SENT" else "FAILED")
        // After FAILED is stored, the caller still gets an exception.
        check(sent) { "send failed" }
        // The returned copy shows SENT and this user's nickname.
        return entity.copy(status = "SENT").toDecrypted(nick())
    }

    /** Encrypts the file under a fresh key, one blob per member, and sends the references through MLS. */
    suspend fun sendFile(gid: String, path: String, type: MessageType) {
        // Closed groups refuse files like texts.
        val group = requireGroup(gid)
        check(!group.isClosed) { "group closed" }
        val file = File(path)
        val bytes = file.readBytes()
        // The file key is fresh for each send and is also handed to sendFileCoroutine with the
        // plain bytes.
        val key = secureRandomBytes(32)
        val myBlobId = hex(secureRandomBytes(32))
        // This device's own encrypted copy goes to a random 32-byte blob id; an unsuccessful
        // upload throws before anything is stored.
        check(blobApi.put(BlobPutRequest(myBlobId, AesGcm.encrypt(bytes, key).toBase64())).isSuccessful) { "upload failed" }
        // The key is saved under the blob id so downloadGroupFile can open this copy later.
        secureKeyStorage.saveFileKey(myBlobId, key)
        val mid = UUID.randomUUID().toString()
        // The MIME type is guessed from the file name, falling back to application/octet-stream.
        val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        // The sent message is stored as SENT at once, pointing at this device's blob.
        messageDao.insertMessage(MessageEntity(id = mid, chatId = chatId(gid), senderId = myUserId() ?: "", content = file.name,
            type = type.name, status = "SENT", fileId = myBlobId, fileName = file.name, fileSize = file.length(), mimeType = mime,
            timestamp = Instant.fromEpochMilliseconds(nowMs())))
        // coroutineScope waits until sendFileCoroutine and anything it launches finish, so
        // sendFile returns only afterwards.
        coroutineScope {
            sendFileCoroutine(group.myMemberId, myBlobId, this@GroupRepositoryImpl, file.name, mid, key, file.length(), mime,
                type, gid, groupDao.getMembers(gid), bytes)
        }
    }

    /**
     * Null when the key or blob is missing or when any step, including decryption, throws.
     */
    suspend fun downloadGroupFile(fileId: String): ByteArray? = runCatching {
        val key = secureKeyStorage.getFileKey(fileId) ?: return null
        val data = b64d(blobApi.get(fileId).body()?.data ?: return null)
        // The blob is read as a 12-byte nonce followed by ciphertext: 60 decoded bytes give a
        // nonce of bytes 0 to 11 and 48 bytes of ciphertext.
        AesGcm.decrypt(AesGcm.EncryptedData(data.copyOfRange(12, data.size), data.copyOfRange(0, 12)), key)
    }.getOrNull()

    /**
     * Only the local copy is deleted; no one else is told.
     */
    suspend fun deleteForMe(gid: String, messageId: String) = messageDao.deleteMessage(messageId)

    /**
     * Deletes a message for every member. Only messages this user sent qualify.
     */
    suspend fun deleteForEveryone(gid: String, messageId: String) {
        val group = requireGroup(gid)
        val message = messageDao.getMessageById(messageId) ?: return
        // Throws for another user's message; received messages carry the sender's real user id.
        check(message.senderId == myUserId()) { "not own message" }
        // The "del" goes out before the local delete, so a failed send leaves the message here.
        sendApp(group, GroupApp(t = "del", sid = group.myMemberId, mid = messageId))
        messageDao.deleteMessage(messageId)
    }

    /** The group's chat is on screen: its unread count goes. */
    suspend fun groupMessagesMarkDelivered(gid: String) = chatDao.clearUnreadCount(chatId(gid))

    /** Marks the group's incoming messages read and acknowledges each to the group. */
    suspend fun markGroupRead(gid: String) {
        val group = requireGroup(gid)
        // Looks at up to 200 messages from getMessagesByChatIdWithLimit, keeping other users'
        // messages not yet READ.
        messageDao.getMessagesByChatIdWithLimit(chatId(gid), 200)
            .filter { it.senderId != myUserId() && it.status != "READ" }
            .forEach {
                messageDao.updateMessageStatus(it.id, "READ")
                // Each read receipt is a separate best-effort MLS message; closed groups get none.
                if (!group.isClosed) runCatching { sendApp(group, GroupApp(t = "read", sid = group.myMemberId, mid = it.id)) }
            }
    }

    /** Reports a received message with its franking; the server's judge can check the sender's signature. */
    suspend fun reportGroupMessage(messageId: String, reason: String): Boolean {
        // Only stored messages can be reported, and only verified ones: missing franking fields
        // end the call with false.
        val message = messageDao.getMessageById(messageId) ?: return false
        // The group id comes from the chat id by removing "grp:".
        val gid = message.chatId.removePrefix("grp:")
        // The receiver key is derived from the current group seed, which matches the sender's only
        // while the epoch is unchanged.
        val body = TsReportBody(plaintext = message.content, frankKey = message.frankKey ?: return false,
            commitment = message.frankCommit ?: return false, sig = message.frankSig ?: return false,
            senderPub = message.frankSenderPub ?: return false, receiverPub = b64e(amfManager.groupReceiverPublic(groupSeed(gid))),
            judgeId = message.frankJudgeId ?: amfManager.judgeKeyId(), reason = reason)
        // The result is true when the server accepts the report.
        return userApi.reportFrankedMessage(body).isSuccessful
    }

    // ── Inbound ──

    override suspend fun handleInbound(str: String, str2: String, str3: String) = inboundLock.withLock {
        // str3 is decoded outside runCatching, so an envelope that is not a valid Env throws to
        // the caller while the lock is released.
        val env = json.decodeFromString(Env.serializer(), str3)
        // Failures inside handling are only logged, with the kind and the first 8 characters of
        // the sender id. The lock then moves on to the next envelope.
        runCatching { handleEnv(str, env) }.onFailure { Log.w(TAG, "group ${env.k} from ${str.take(8)} failed: ${it.message}") }
        Unit
    }

    /**
     * Maps the sealed-sender user id to this group's member row; null means the sender is not a
     * known member.
     */
    private suspend fun senderMember(gid: String, userId: String): GroupMemberEntity? =
        groupDao.getMembers(gid).firstOrNull { it.realUserId == userId }

    /**
     * Dispatches on Env kind: invites and key packages, join requests, Welcomes, commits,
     * removals, MLS messages and conference signals. Unknown kinds are ignored.
     */
    private suspend fun handleEnv(sender: String, env: Env) {
        val gid = env.g
        when (env.k) {
            "inv" -> {
                // An invite for a group already stored here is ignored.
                if (groupDao.getGroup(gid) != null) return
                // The member id of the ticket is kept until the Welcome arrives, then matched
                // there.
                val ticket = mlsManager.prepareJoin()
                joinTickets[gid] = hex(ticket.memberId)
                val keys = peerKeys(sender) ?: return
                // The key package goes back to the inviter as "kp", with this user's nickname.
                sealToPeer(sender, keys, Env(g = gid, k = "kp", d = b64e(ticket.keyPackage), m = hex(ticket.memberId), n = nick(), t = nowMs()))
            }
            "kp" -> if (invited.remove("$gid|$sender")) addMember(gid, sender, env.d ?: return, env.m ?: return, env.n)
            "jreq" -> {
                val group = groupDao.getGroup(gid) ?: return
                val code = group.inviteHandle?.let { parseHandle(it).c }
                // The request is dropped unless this device is an admin of an open group with an
                // invite handle whose code equals the request's c.
                if (group.myRole != "ADMIN" || group.isClosed || code == null || code != env.c) return
                // The key package and member id wait under "gid|sender" for respondJoinRequest; a
                // missing d or m drops the request.
                joinKeyPackages["$gid|$sender"] = Pair(env.d ?: return, env.m ?: return)
                // An earlier request from the same sender is replaced; the name falls back to the
                // first 8 characters of the sender id.
                _pendingJoins.value = _pendingJoins.value.filterNot { it.gid == gid && it.joinerUserId == sender } +
                    PendingJoin(gid, sender, env.n ?: sender.take(8), group.name)
            }
            "welcome" -> {
                // A Welcome is used only when this device prepared a join for that group; the
                // ticket is taken whether or not the join succeeds.
                val memberId = joinTickets.remove(gid) ?: return
                val g = mlsManager.completeJoin(unhex(memberId), b64d(env.d ?: return))
                // The Welcome must create the group named in the envelope, or handling stops with
                // an error before anything is stored.
                check(hex(g) == gid) { "welcome for another group" }
                val now = nowMs()
                // The joiner starts as MEMBER at the Welcome's epoch; the applied roster may
                // change the role.
                val group = GroupEntity(gid = gid, name = env.n ?: "", createdAtMs = now, mode = "PEER", myMemberId = memberId,
                    myRole = "MEMBER", rosterVisibleToAll = true, showSenderIdentityInChat = true, disappearingSeconds = 0,
                    lastEpoch = mlsManager.epoch(g), isClosed = false, updatedAtMs = now)
                groupDao.upsertGroup(group)
                applyRoster(group, env.r)
                ensureChat(gid, group.name)
                // groupAdded tells the UI that a new group has arrived.
                _groupAdded.value = GroupAdded(gid, group.name)
            }
            "commit" -> {
                val group = groupDao.getGroup(gid) ?: return
                // Commits count only from a sender whose roster role is ADMIN.
                if (senderMember(gid, sender)?.role != "ADMIN") return
                val g = unhex(gid)
                // Roster and epoch are updated only when MLS reports the commit applied.
                if (mlsManager.processIncoming(g, b64d(env.d ?: return)) is MlsIncoming.CommitApplied) {
                    applyRoster(group, env.r)
                    groupDao.setEpoch(gid, mlsManager.epoch(g), nowMs())
                }
            }
            "rm" -> {
                // Only an admin's "rm" is honoured. The group stays stored but closed, and its MLS
                // state is dropped.
                if (senderMember(gid, sender)?.role != "ADMIN") return
                groupDao.markClosed(gid, nowMs())
                mlsManager.forget(unhex(gid))
            }
            "mls" -> {
                val group = groupDao.getGroup(gid) ?: return
                // MLS data from anyone who is not a stored member is ignored.
                val member = senderMember(gid, sender) ?: return
                // Incoming results other than application messages need nothing more here.
                val incoming = mlsManager.processIncoming(unhex(gid), b64d(env.d ?: return))
                if (incoming is MlsIncoming.Application) {
                    handleApp(group, member, json.decodeFromString(GroupApp.serializer(), String(incoming.plaintext)))
                }
            }
            "csig" -> handleCsig(sender, env)
        }
    }

    /**
     * Applies one decrypted GroupApp from a known member. Settings kinds take effect only when
     * that member is an admin.
     */
    private suspend fun handleApp(group: GroupEntity, member: GroupMemberEntity, app: GroupApp) {
        val gid = group.gid
        // Messages are filed under the sender's real user id, or under its member id when none is
        // known.
        val sender = member.realUserId ?: member.memberId
        val admin = member.role == "ADMIN"
        when (app.t) {
            "text", "file" -> {
                // A repeated mid is ignored, so a resent message is stored only once.
                if (messageDao.getMessageById(app.mid) != null) return
                // Franking is checked only for text with all four fields; the result decides
                // whether franking is stored and whether reports are possible.
                val frankOk = app.t == "text" && app.frk != null && app.frc != null && app.frs != null && app.frp != null &&
                    amfManager.verify(groupSeed(gid), b64d(app.frp), app.txt.toByteArray(), b64d(app.frc), b64d(app.frk), b64d(app.frs))
                // A file message carries a map from member id to blob id; this device takes the
                // entry for its own member id.
                val blobId = app.blob?.get(group.myMemberId)
                // A file without this member's blob or key is dropped before anything is stored.
                if (app.t == "file") secureKeyStorage.saveFileKey(blobId ?: return, b64d(app.key ?: return))
                // fileSize is set only when a file name is present.
                val entity = MessageEntity(id = app.mid, chatId = chatId(gid), senderId = sender, content = app.txt,
                    type = app.mtype, status = "DELIVERED", fileId = blobId, fileName = app.fn, fileSize = app.fn?.let { app.fs },
                    mimeType = app.mt, timestamp = Instant.fromEpochMilliseconds(nowMs()),
                    frankKey = app.frk.takeIf { frankOk }, frankCommit = app.frc.takeIf { frankOk }, frankSig = app.frs.takeIf { frankOk },
                    frankSenderPub = app.frp.takeIf { frankOk }, frankJudgeId = amfManager.judgeKeyId().takeIf { frankOk })
                messageDao.insertMessage(entity)
                // For files the chat preview shows the file name instead of txt.
                chatDao.updateLastMessage(entity.chatId, entity.id, nowMs(), sender, app.fn ?: app.txt, true)
                chatDao.incrementUnreadCount(entity.chatId)
                // Notification errors are swallowed so the message stays stored.
                runCatching { notificationHelper.showMessageNotification(entity.chatId, group.name, app.fn ?: app.txt) }
            }
            "del" -> if (messageDao.getMessageById(app.mid)?.senderId == sender) messageDao.deleteMessage(app.mid)
            "read" -> if (messageDao.getMessageById(app.mid)?.senderId == myUserId()) messageDao.updateMessageStatus(app.mid, "READ")
            "profile" -> groupDao.upsertMember(member.copy(displayName = app.sn, avatar = app.txt.ifEmpty { null }))
            "leave" -> {
                // Among the other admins, the one at the lowest leaf handles the leave. With
                // admins at leaves 0 and 3 and a leaver at 5, the admin at leaf 0 sends the
                // removal commit.
                val firstAdmin = groupDao.getMembers(gid).filter { it.role == "ADMIN" && it.memberId != member.memberId }
                    .minByOrNull { it.leafIndex }
                if (firstAdmin?.memberId == group.myMemberId) removeMember(gid, member.memberId)
            }
            "role" -> if (admin) {
                groupDao.setMemberRole(gid, app.mid, app.txt)
                // When the change targets this device, its own role follows so requireAdmin sees
                // it.
                if (app.mid == group.myMemberId) groupDao.setMyRole(gid, app.txt)
            }
            "rename" -> if (admin) groupDao.setName(gid, app.txt, nowMs())
            "avatar" -> if (admin) groupDao.setAvatar(gid, app.txt, nowMs())
            "roster" -> if (admin) groupDao.setRosterVisible(gid, app.txt.toBoolean())
            "sender" -> if (admin) groupDao.setShowSenderIdentity(gid, app.txt.toBoolean())
            "close" -> if (admin) groupDao.markClosed(gid, nowMs())
        }
    }

    // ── Conference signalling (media: app.webrtc) ──

    private suspend fun conferenceTargets(gid: String): List<String> =
        groupDao.getMembers(gid).mapNotNull { it.realUserId }.filter { it != myUserId() }

    /**
     * The caller becomes the conference host locally before any member is told.
     */
    suspend fun startConference(gid: String, isVideo: Boolean) {
        val callId = UUID.randomUUID().toString()
        _activeConference.value = ActiveConference(gid, callId, isVideo)
        startConferenceSignals(gid, callId)
        // Each member with a known user id except this user gets a "start" envelope.
        conferenceTargets(gid).forEach { sealCsig(it, conferenceEnv(gid, callId, "start", isVideo)) }
    }

    /**
     * The conference manager is used through the IceCandidateReceiver type for candidates and its
     * manager.
     */
    private val conferenceMedia get() = conferenceManager as IceCandidateReceiver
    private var conferenceSignals: Job? = null

    /** Seals the media engine's local offers, answers and candidates to their peers while the conference runs. */
    private fun startConferenceSignals(gid: String, callId: String) {
        // At most one signalling job runs; a new conference cancels the previous one.
        conferenceSignals?.cancel()
        conferenceSignals = scope.launch {
            // Offers and answers are collected in a child coroutine while the candidate collection
            // runs in the parent, so both stop when the job is cancelled.
            launch { collectConferenceOffers(this@GroupRepositoryImpl, gid, callId) }
            collectConferenceCandidates(this@GroupRepositoryImpl, gid, callId)
        }
    }

    /**
     * For start, join, leave and decline, s holds "video" or "audio"; for offer and answer it
     * holds the session description.
     */
    private fun conferenceEnv(gid: String, callId: String, action: String, isVideo: Boolean) =
        Env(g = gid, k = "csig", cid = callId, a = action, s = if (isVideo) "video" else "audio", t = nowMs())

    suspend fun joinConference(gid: String, callId: String, isVideo: Boolean) {
        // Accepting clears the pending offer before any signalling begins.
        _incomingConference.value = null
        _activeConference.value = ActiveConference(gid, callId, isVideo)
        startConferenceSignals(gid, callId)
        // "join" goes to every member; members already in this call create the initiating peer.
        conferenceTargets(gid).forEach { sealCsig(it, conferenceEnv(gid, callId, "join", isVideo)) }
    }

    suspend fun leaveConference() {
        // Nothing happens when no conference is active.
        val active = _activeConference.value ?: return
        _activeConference.value = null
        conferenceSignals?.cancel()
        // Every peer connection is removed, then the local video stops.
        conferenceMedia.manager.peerConnections.keys.forEach { conferenceMedia.manager.removePeer(it) }
        conferenceMedia.manager.stopLocalVideo()
        // In the repository's scope: the conference screen closes on the cleared state, which cancels its view model's.
        scope.launch { conferenceTargets(active.gid).forEach { sealCsig(it, conferenceEnv(active.gid, active.callId, "leave", active.isVideo)) } }
    }

    fun declineConference() {
        // The decline goes only to the user who offered the call.
        val incoming = _incomingConference.value ?: return
        _incomingConference.value = null
        scope.launch { sealCsig(incoming.fromUserId, conferenceEnv(incoming.gid, incoming.callId, "decline", incoming.isVideo)) }
    }

    suspend fun inviteToConference(userId: String) {
        // Sends the same "start" as startConference, to one user and only during a conference.
        val active = _activeConference.value ?: return
        sealCsig(userId, conferenceEnv(active.gid, active.callId, "start", active.isVideo))
    }

    private suspend fun handleCsig(sender: String, env: Env) {
        // Signals for unknown groups or from non-members are ignored.
        val group = groupDao.getGroup(env.g) ?: return
        if (senderMember(env.g, sender) == null) return
        val active = _activeConference.value
        when (env.a) {
            "start" -> if (active == null) _incomingConference.value =
                IncomingConference(env.g, env.cid, env.s == "video", group.name, sender)
            "join" -> if (active?.callId == env.cid) {
                _activeConference.value = active.copy(peers = active.peers + sender)
                // The member already in the conference offers; the one joining answers.
                conferenceMedia.manager.createPeer(sender, isInitiator = true)
            }
            "offer", "answer" -> if (active?.callId == env.cid) {
                if (env.a == "offer") conferenceMedia.manager.createPeer(sender, isInitiator = false)
                // Offers create an answering peer before the description is applied; a missing
                // description ends handling.
                conferenceMedia.manager.peerConnections[sender]?.applyRemoteDescription(env.a == "offer", env.s ?: return)
            }
            "ice" -> if (active?.callId == env.cid) {
                // i holds a JSON object; a missing sdpMLineIndex becomes 0, while sdpMid and
                // candidate may be null.
                val ice = json.parseToJsonElement(env.i ?: return).jsonObject
                // A candidate that overtakes its offer waits in the answering peer until the offer is set.
                conferenceMedia.manager.createPeer(sender, isInitiator = false)
                conferenceMedia.addRemoteIceCandidate(ice["sdpMLineIndex"]?.jsonPrimitive?.intOrNull ?: 0, sender,
                    ice["sdpMid"]?.jsonPrimitive?.contentOrNull, ice["candidate"]?.jsonPrimitive?.contentOrNull)
            }
            "leave", "decline" -> {
                if (active?.callId == env.cid) {
                    _activeConference.value = active.copy(peers = active.peers - sender)
                    conferenceMedia.manager.removePeer(sender)
                }
                // A pending offer is cleared only when the same caller withdraws the same call.
                if (_incomingConference.value?.let { it.callId == env.cid && it.fromUserId == sender } == true) _incomingConference.value = null
            }
        }
    }

    /** User id -> display name of the active conference's group members. */
    suspend fun conferenceNames(): Map<String, String> {
        val active = _activeConference.value ?: return emptyMap()
        // Members without a user id or display name are left out.
        return groupDao.getMembers(active.gid).mapNotNull { m -> m.realUserId?.let { id -> m.displayName?.let { id to it } } }.toMap()
    }

    suspend fun avatarFor(userId: String?): String? {
        // A null id or this user's own id gives the local avatar.
        if (userId == null || userId == myUserId()) return secureKeyStorage.getLocalAvatar()
        // Other users' avatars are found only in the active conference's group.
        val gid = _activeConference.value?.gid ?: return null
        return groupDao.getMembers(gid).firstOrNull { it.realUserId == userId }?.avatar
    }

    /** Contacts not yet in the active conference. */
    suspend fun conferenceInvitableContacts(): List<Contact> {
        val active = _activeConference.value ?: return emptyList()
        // The repository is cast to ContactRepository; the first emitted contact list is filtered
        // to unblocked contacts not already in the call.
        return (contactRepository() as ContactRepository).getContacts().first().filter { it.userId !in active.peers && !it.isBlocked }
    }

    companion object {
        /**
         * Upper bound on stored members checked by inviteMember.
         */
        const val MAX_MEMBERS = 20
    }
}
