/*
 * Runs group chat flows end to end under Robolectric: ann acts through MainActivity's Compose UI,
 * while bob, an AppUser on the same LocalHomeServer, acts through his repositories and database
 * directly. Each test calls users() first, then launches the activity, then alternates UI clicks
 * with runBlocking waits on bob's database. Delivery is advanced by kick(), which asks both sides
 * to sync; waitFor and every await lambda call it on each evaluation, so a change on one side
 * shows up on the other. tearDown shuts the activity, the shared IO scope, bob's socket and
 * database, and finally the server.
 */
package com.tortara.app.ui.chat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.repository.AppUser
import com.tortara.app.data.repository.await
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.MessageType
import com.tortara.app.ui.MainActivity
import host.keystore.HostAndroidKeyStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Groups as ann (the app, MainActivity) runs them with bob (an [AppUser] fixture) over the backend and MLS stand-ins. */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the group info's buttons sit below the default 470 dp, where a click would not land.
@Config(instrumentedPackages = ["com.tortara.app.data.local"], qualifiers = "h1200dp")
class GroupTest {
    /**
     * HostAndroidKeyStore is installed once, before any test in the class runs.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    /**
     * The empty rule owns no activity: tests launch MainActivity themselves through
     * ActivityScenario, and the rule then finds its Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    private val component = app.generatedComponent() as ApplicationComponentImpl
    /**
     * Shared with bob's AppUser and cancelled in tearDown, after the activity is closed.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Built from the app's own secureKeyStorage; users() points the app's server directory and
     * home domain at it.
     */
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    /**
     * Only users() assigns bob, so tearDown checks isInitialized before touching his socket and
     * database.
     */
    private lateinit var bob: AppUser
    /**
     * Null until start() or a test launches the activity; closed first in tearDown.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        scope.cancel()
        if (::bob.isInitialized) { bob.socket.disconnect(); bob.db.close() }
        // The server stops last, after every client of it has been shut.
        server.stop()
    }

    @Test
    fun fileSentInTheGroupReachesTheOtherMember() {
        users()
        val groups = component.groupRepositoryProvider.get()
        // also returns the group id from createGroup, while the invite is sent to bob.
        val gid = runBlocking { groups.createGroup("friends").also { groups.inviteMember(it, bob.id) } }
        // The lambda yields null until bob's own database lists both members; 40 seconds allows
        // for the invite to travel through sync.
        runBlocking { await(bob, timeoutMs = 40_000) { bob.db.groupDao().getMembers(gid).takeIf { it.size == 2 }.also { kick() } } }
        start()
        openGroup("friends")
        // Each byte is its index times 31, truncated: index 9 gives 279, stored as 23. This lets a
        // shifted or truncated copy fail the byte comparison at the end.
        val bytes = ByteArray(20_000) { (it * 31).toByte() }
        // The path has a directory part, so parentFile is non-null, and mkdirs creates the shared
        // folder before the write.
        val file = File(app.cacheDir, "shared/notes.txt").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // bob sends the same file first, so ann's chat has his file message before she sends her
        // own.
        runBlocking { bob.groupRepo.sendFile(gid, file.path, MessageType.FILE) }
        waitFor(hasContentDescription(text(R.string.open)))                    // bob's file, downloaded by itself
        // Among clickable nodes that share a parent with the message text field, index 1 is taken,
        // so this depends on the order of the input row's buttons.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))[1].performClick() // attach
        click(R.string.file)
        pick(file)
        // Looks through the latest 50 messages of bob's "grp:<gid>" chat for one whose sender is
        // ann's user id.
        val arrived = runBlocking {
            await(bob) { bob.db.messageDao().getMessagesByChatIdWithLimit("grp:$gid", 50).firstOrNull { it.senderId == ann() } }
        }
        // fileId must be set on the arrived message; the downloaded bytes must equal the originals
        // exactly.
        assertArrayEquals(bytes, runBlocking { bob.groupRepo.downloadGroupFile(arrived.fileId!!) })
    }

    @Test
    fun adminInvitesAContactRenamesPromotesAndRemovesIt() {
        users()
        // Having bob as a contact makes him listed as "@bob" in the add-member dialog; getOrThrow
        // fails the test on an error result.
        runBlocking { component.contactRepositoryProvider.get().addContact(bob.id, "bob").getOrThrow() }
        val gid = runBlocking { component.groupRepositoryProvider.get().createGroup("friends") }
        start()
        openInfo("friends")
        click(R.string.group_add_member)
        click("@bob")                                                          // the contact in the add-member dialog
        waitFor(hasText(text(R.string.approve)) and hasClickAction(), 40_000)   // bob joined: promote offered
        runBlocking { await(bob) { bob.db.groupDao().getGroup(gid).also { kick() } } } // the welcome reached bob before any change
        click(R.string.group_edit_settings)
        // The settings editor must hold exactly one text field, or onNode fails.
        compose.onNode(hasSetTextAction()).performTextReplacement("pals")
        click(R.string.action_save)
        compose.onAllNodes(isToggleable())[0].performClick()                   // roster visible to all: off
        compose.onAllNodes(isToggleable())[1].performClick()                   // sender names in chat: off
        // 64 bytes of content; bob's side only checks that an avatar is set, not what it holds.
        val face = File(app.cacheDir, "face.png").apply { writeBytes(ByteArray(64)) }
        // The avatar is the one clickable, non-toggle node with neither text nor content
        // description; a second such node would make onNode fail.
        compose.onNode(hasClickAction() and !isToggleable() and SemanticsMatcher("unlabelled") {
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }).performClick()                                                      // the avatar
        pick(face)
        // This approve is the promotion offered once bob joined; it is checked below as bob's
        // myRole becoming ADMIN.
        click(R.string.approve)
        runBlocking {                                                          // each change reaches bob, in any order
            await(bob) {
                // Null until bob's row shows all five changes at once, so the wait passes whatever
                // order they arrive in.
                bob.db.groupDao().getGroup(gid)?.takeIf {
                    it.myRole == "ADMIN" && it.avatar != null && it.name == "pals" && !it.rosterVisibleToAll && !it.showSenderIdentityInChat
                }.also { kick() }
            }
        }
        click(R.string.action_remove)
        // On bob's side, being removed shows up as his copy of the group being closed.
        runBlocking { await(bob) { bob.db.groupDao().getGroup(gid)?.takeIf { it.isClosed }.also { kick() } } }
    }

    @Test
    fun joinRequestByInviteHandleIsApprovedAndClosingTheGroupReachesTheMember() {
        users()
        val gid = runBlocking { component.groupRepositoryProvider.get().createGroup("friends") }
        // The chatId extra "grp:<gid>" opens the group's chat directly instead of the chat list.
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java).putExtra("chatId", "grp:$gid")) // as a notification
        waitFor(hasText(text(R.string.no_messages_hint)))
        openInfo(null)
        compose.onNode(hasContentDescription(text(R.string.cd_copy_to_clipboard))).performClick()
        // Reads back the invite handle that the copy button put on the clipboard; primaryClip is
        // non-null only if the copy happened.
        val handle = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        runBlocking { bob.groupRepo.requestJoinByHandle(handle) }
        // 40 seconds allows bob's join request to reach ann before the dialog appears.
        click(R.string.approve, 40_000)                                        // the join-request dialog
        // bob's database must list both members before the group is closed, so the close is tested
        // against a joined member.
        runBlocking { await(bob, timeoutMs = 40_000) { bob.db.groupDao().getMembers(gid).takeIf { it.size == 2 }.also { kick() } } }
        click(R.string.delete)                                                 // close the group
        runBlocking { await(bob) { bob.db.groupDao().getGroup(gid)?.takeIf { it.isClosed }.also { kick() } } }
    }

    @Test
    fun memberWhoLeavesIsDroppedByTheAdmin() {
        users()
        start()
        // bob owns this group; ann() is ann's user id from key storage.
        val gid = runBlocking { bob.groupRepo.createGroup("club").also { bob.groupRepo.inviteMember(it, ann()) } }
        click(R.string.dialog_group_added_open, 40_000)                       // lands in club's chat
        waitFor(hasText(text(R.string.no_messages_hint)))
        openInfo(null)
        click(R.string.conversation_leave_title)
        // bob's member list dropping to one shows that ann's leave reached him.
        runBlocking { await(bob) { bob.db.groupDao().getMembers(gid).takeIf { it.size == 1 }.also { kick() } } }
        waitFor(hasText(text(R.string.chats_screen_title)))
        // After leaving, ann is back on the chat list and no node shows the group's name.
        assertEquals(0, compose.onAllNodes(hasText("club")).fetchSemanticsNodes().size)
    }

    // ── helpers ──

    private fun text(id: Int) = app.getString(id)

    /**
     * The user id stored by registration in users(); it is null before that.
     */
    private fun ann() = app.secureKeyStorage.getUserId()!!

    /** ann registered through the app with the stand-in as home server, EULA accepted, a chat with bob; bob has ann as a contact. */
    private fun users() {
        // The app's server directory and home domain are pointed at LocalHomeServer before
        // registration, so ann registers there.
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        // The cast fails with an exception if registration returns anything but
        // AuthResult.Success.
        val ann = runBlocking {
            (component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success).data.user.id
        }
        // commit writes synchronously, so the flag is stored before any activity is launched.
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
        bob = AppUser(app, server, scope, "bob")
        bob.groupRepo
        runBlocking {
            // bob gets ann as a contact, then ann's app loads bob's user and opens a chat with
            // him; getOrThrow fails on any error result.
            bob.db.contactDao().insertContact(ContactEntity(ann, "ann"))
            component.userRepositoryProvider.get().getUserById(bob.id).getOrThrow()
            component.chatRepositoryProvider.get().getOrCreateChat(bob.id).getOrThrow()
        }
    }

    private fun start() {
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        // The chat list title appearing marks the activity as ready.
        waitFor(hasText(text(R.string.chats_screen_title)))
    }

    /** Opens the group [name] from the chat list. */
    private fun openGroup(name: String) {
        click(name)
        // The empty-chat hint marks the group's chat as open.
        waitFor(hasText(text(R.string.no_messages_hint)))
    }

    /** Opens the group [name] from the chat list (null: the group's chat is open), then its group info through the chat's menu. */
    private fun openInfo(name: String?) {
        // With null, the group's chat must already be on screen.
        name?.let { openGroup(it) }
        compose.onNode(hasContentDescription(text(R.string.menu_more)) and hasClickAction()).performClick()
        // The menu item labelled R.string.restore_layout is what opens group info here.
        click(R.string.restore_layout)
        // Either label ends the wait, so the helper serves both the groups ann created and the one
        // bob created and invited her to.
        waitFor(hasText(text(R.string.group_edit_settings)) or hasText(text(R.string.conversation_leave_title)))
    }

    /** Answers the content picker the app started with [file]. */
    private fun pick(file: File) = scenario!!.onActivity { activity ->
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK with the file's URI to the most recent activity started for a result,
        // as if the picker returned it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun kick() {
        // Both ann's and bob's message repositories are asked to sync now, not at their next poll.
        component.messageRepositoryProvider.get().kickSync()
        bob.repo.kickSync()
    }

    /**
     * Resolves the string resource and uses the same wait and click as a plain label.
     */
    private fun click(label: Int, timeoutMs: Long = 20_000) = click(text(label), timeoutMs)

    private fun click(label: String, timeoutMs: Long = 20_000) {
        waitFor(hasText(label) and hasClickAction(), timeoutMs)
        // Of several matching nodes, the last in tree order is clicked; waitForIdle lets the UI
        // settle before the next step.
        compose.onAllNodes(hasText(label) and hasClickAction()).onLast().performClick()
        compose.waitForIdle()
    }

    /** Waits for [matcher], kicking both users' message polling. */
    private fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) = try { compose.waitUntil(timeoutMs) {
        kick()
        // True once at least one node matches.
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    } } catch (e: Throwable) { throw AssertionError(compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE), e) }
}
