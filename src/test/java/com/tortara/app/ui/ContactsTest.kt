/*
 * Drives MainActivity under Robolectric and the Compose test rule through the contacts home, video
 * chats, new chat, chat list and verify-identity screens, with a LocalHomeServer in the same
 * process serving both users. Most tests first call users(), which registers ann through the app's
 * own AuthRepository and builds bob as an AppUser on the same server, and then start(), which
 * launches the activity. This order matters because the activity reads the server directory, home
 * domain and EULA flag that users() sets. All UI checks go through waitFor and waitGone, which
 * poll the semantics tree for up to 20 seconds and call kickSync on the app's message repository
 * at each poll, so that server-side changes reach the screen. tearDown releases the resources in a
 * fixed order: the activity, bob's coroutines, his socket and database, and then the server.
 */
package com.tortara.app.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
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
import com.tortara.app.domain.model.SendMessageRequest
import host.keystore.HostAndroidKeyStore
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Contacts home, new chat, chat list and verify identity as ann (the app) uses them with bob (an [AppUser]). */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class ContactsTest {
    companion object {
        // TypexApplication opens its encrypted stores in onCreate, before any @Before runs.
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    /**
     * createEmptyComposeRule launches nothing by itself; it attaches to whatever activity start()
     * launches, so every node lookup must come after start().
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The application that Robolectric built for this test; its onCreate has already run by the
     * time this field is read.
     */
    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    /**
     * The cast gives the tests direct access to the generated repository and DAO providers that
     * the app itself uses.
     */
    private val component = app.generatedComponent() as ApplicationComponentImpl
    /**
     * Runs bob's AppUser background work; tearDown cancels it so that none of bob's jobs outlive
     * the test.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Created per test instance at construction, so tearDown always has a server to stop, even in
     * a test that never calls users().
     */
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    /**
     * ann's user id as the app's register call returned it; only users() assigns it.
     */
    private lateinit var ann: String
    /**
     * A lateinit property, so tearDown can use isInitialized to skip bob's cleanup when a test
     * fails before users() runs.
     */
    private lateinit var bob: AppUser
    /**
     * Stays null until start() runs; the tests that use scenario!! must have launched the activity
     * first.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        scope.cancel()
        // Reading an unassigned lateinit throws, so without this guard the cleanup would throw and
        // hide the test's own failure.
        if (::bob.isInitialized) { bob.socket.disconnect(); bob.db.close() }
        server.stop()
    }

    // ── contacts home ──

    @Test
    fun searchedUserGetsAContactRequestAndTheirAcceptShowsByName() {
        users()
        // bob's request handler; its pending list is read below once ann has sent her request.
        val requests = bob.requests
        start()
        searchBobToAdd()
        click(R.string.contact_add)
        // The lambda yields null while bob's pending list is empty; the result is used as
        // non-null, so it is the first request that arrived.
        val request = runBlocking { await(bob) { requests.pending.value.firstOrNull() } }
        assertEquals(ann, request.fromId)
        // Passing true accepts the request; ann's screen then shows the added message formatted
        // with bob's nickname.
        requests.respond(request.requestId, true)
        waitFor(hasText(app.getString(R.string.contact_request_added, "bob")))
    }

    @Test
    fun contactRequestThatFailsLeavesItsAddButtonToTryAgain() {
        users()
        start()
        searchBobToAdd()
        waitFor(hasText(text(R.string.contact_add)))
        // The home server can't be reached: its address now names a closed port.
        val closed = ServerSocket(0).use { it.localPort }
        // Each directory entry is rewritten and its mirrors emptied, so the add request has no
        // other address it could reach.
        app.serverDirectory.servers = app.serverDirectory.servers.map { it.copy(api = "http://127.0.0.1:$closed", mirrors = emptyList()) }
        click(R.string.contact_add)
        // The failure toast is posted through the main looper, so each poll idles that looper to
        // let the post run before the latest toast is read.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text(R.string.contact_add_failed) }
        // After the failure the add button is back and clickable, so the user can try again.
        waitFor(hasText(text(R.string.contact_add)) and hasClickAction())
        // The row never changed to the already-a-contact label.
        assertTrue(compose.onAllNodes(hasText(text(R.string.search_already_contact))).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun incomingContactRequestIsDeclinedThenAccepted() {
        users()
        start()
        // Waiting for the chat list ensures the app is up before bob sends anything.
        waitFor(hasText(text(R.string.chats_screen_title)))
        runBlocking { bob.repo.sendContactRequest(ann) }
        waitFor(hasText(text(R.string.incoming_request)))
        // The reject label, the same one used for calls, is the decline button on the incoming
        // request card.
        click(R.string.call_reject)
        waitGone(hasText(text(R.string.incoming_request)))
        // This checks the repository rather than the screen: declining must not add bob as a
        // contact.
        assertFalse(runBlocking { component.contactRepositoryProvider.get().isContact(bob.id) })
        runBlocking { bob.repo.sendContactRequest(ann) }
        // bob's name shown as non-clickable text is the request card's name, not a chat row.
        waitFor(hasText("bob") and !hasClickAction())
        click(R.string.call_accept)
        waitGone(hasText(text(R.string.incoming_request)))
        // isContact is polled until it returns true, for up to 20 seconds.
        compose.waitUntil(20_000) { runBlocking { component.contactRepositoryProvider.get().isContact(bob.id) } }
    }

    @Test
    fun contactIsFavouredBlockedAndUnblockedThroughItsSheet() {
        // contact = true makes bob ann's contact before launch, so he already has a row in the
        // list.
        users(contact = true)
        start()
        tab(R.string.nav_chats)
        sheet("bob", R.string.action_pin)
        // Once the contact is pinned, the pin icon appears, found by its content description.
        waitFor(hasContentDescription(text(R.string.common_pin)))
        sheet("bob", R.string.action_block)
        waitFor(hasText(text(R.string.block_contact_title)))
        // Only a clickable node with the confirm label is matched, so any plain text showing the
        // same label is left out.
        compose.onNode(hasText(text(R.string.block_contact_confirm)) and hasClickAction()).performClick()
        // A blocked contact leaves the main list.
        waitGone(row("bob"))
        // The blocked filter lists bob. Unblocking him there empties that filter, and the all
        // filter shows him again.
        click(R.string.quick_filter_blocked)
        sheet("bob", R.string.action_unblock)
        waitFor(hasText(text(R.string.no_blocked_contacts)))
        click(R.string.quick_filter_all)
        waitFor(row("bob"))
    }

    @Test
    fun contactIsReportedAndItsConversationWipedOnBothSides() {
        users(contact = true)
        // bob sends a message before launch; `sent` keeps its id for the check on bob's side at
        // the end.
        val sent = runBlocking { bob.repo.sendMessage(SendMessageRequest(ann, "hi ann")).getOrThrow() }
        start()
        tab(R.string.nav_chats)
        waitFor(row("bob"))
        // More than one node can match bob's row, so the first one is clicked.
        compose.onAllNodes(row("bob")).onFirst().performClick()                 // opens the chat with bob
        // Excluding set-text nodes skips the composer field, so only the shown message can match.
        waitFor(hasText("hi ann") and !hasSetTextAction())
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tab(R.string.nav_chats)
        sheet("bob", R.string.action_report)
        click(R.string.report_reason_spam)
        // Each poll runs waitForIdle first, so the main-looper callback that posts the toast gets
        // to run.
        compose.waitUntil(20_000) { compose.waitForIdle(); ShadowToast.showedToast(text(R.string.report_sent)) } // the toast comes from a main-looper callback
        // Exactly one report reached the server.
        assertEquals(1, server.reports().size)
        sheet("bob", R.string.action_delete_conversation)
        waitGone(row("bob"))
        // The wipe reaches bob too: this loops until bob's own database no longer holds the
        // message; Unit.takeIf yields null until then.
        runBlocking { await(bob) { Unit.takeIf { bob.db.messageDao().getMessageById(sent.id) == null } } }
    }

    @Test
    fun onlineFilterShowsAContactOnlineAfterPullToRefresh() {
        users(contact = true)
        start()
        tab(R.string.nav_chats)
        waitFor(row("bob"))
        // Before bob connects, the online filter shows its no-contacts text.
        click(R.string.quick_filter_online)
        waitFor(hasText(text(R.string.online_no_contacts)))
        click(R.string.quick_filter_all)
        // Connecting bob's socket gives him presence on the server.
        bob.socket.connect()
        // The list is what the pull drags; bob's row then says he is online.
        val online = text(R.string.quick_filter_online).lowercase()
        compose.waitUntil(20_000) {
            // Each poll swipes down again, so the pull is repeated until bob's row shows him
            // online.
            compose.onAllNodes(row("bob")).onFirst().performTouchInput { swipeDown() }
            compose.onAllNodes(row("bob") and hasText(online)).fetchSemanticsNodes().isNotEmpty()
        }
        click(R.string.quick_filter_online)
        waitFor(row("bob"))
    }

    // ── video chats ──

    @Test
    fun videoTabListsACallFromHistoryAndAnOnlinePeer() {
        users()
        // The history file is written before start(), with one video call whose only participant
        // is bob.
        File(app.filesDir, "call_history.json").writeText("""[{"id":"c1","participantIds":["${bob.id}"],"isVideo":true}]""")
        start()
        tab(R.string.nav_video)
        waitFor(row(bob.id))                                                   // the call row names the peer by id
        bob.socket.connect()
        waitFor(hasText(text(R.string.quick_filter_online)))                   // the online row, from bob's presence
    }

    // ── new chat ──

    @Test
    fun searchedUserOpensTheChatWithThem() {
        users()
        start()
        newChat()
        // The user search matches by nickname.
        searchField().performTextInput("bob")
        waitFor(row("bob"))
        compose.onNode(row("bob")).performClick()
        // The profile's message action opens the chat; the empty-chat hint and bob's name then
        // show that it opened.
        click(R.string.action_message)
        waitFor(hasText(text(R.string.no_messages_hint)))
        waitFor(hasText("bob"))
    }

    @Test
    fun unknownQuantAddressShowsTheErrorAndAKnownOneOpensItsChat() {
        users()
        // cat is registered directly on the server, and her quant address is read from the
        // response's user object; any missing key makes the !! throw.
        val cat = server.register("cat")["user"]!!.jsonObject["quantAddress"]!!.jsonPrimitive.content
        start()
        newChat()
        click(R.string.new_chat_add_by_address)
        // The address dialog's field is the last set-text node, after the search field.
        val field = compose.onAllNodes(hasSetTextAction()).onLast()
        // An address that no registered user has, so the error text must appear.
        field.performTextInput("quant0000")
        // The dialog's confirm button has the same label as the row that opened it and is the
        // later node of the two, so onLast picks it.
        compose.onAllNodes(hasText(text(R.string.new_chat_add_by_address)) and hasClickAction()).onLast().performClick()
        waitFor(hasText(text(R.string.new_chat_add_by_address_error)))
        // Replacing the text clears the wrong address before cat's address goes in.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(cat)
        compose.onAllNodes(hasText(text(R.string.new_chat_add_by_address)) and hasClickAction()).onLast().performClick()
        waitFor(hasText(text(R.string.no_messages_hint)))
        waitFor(hasText("cat"))
    }

    @Test
    fun inviteHandleSendsAJoinRequestToTheGroupAdmin() {
        users()
        val groups = bob.groupRepo
        // bob creates the group "friends" and gets an invite handle for it; a null handle fails
        // the !!.
        val handle = runBlocking { groups.inviteHandle(groups.createGroup("friends"))!! }
        start()
        newChat()
        // Typing the handle into the new-chat search finds the group by that handle.
        searchField().performTextInput(handle)
        waitFor(hasText("friends"))
        click(R.string.group_invite_join_btn)
        // The timeout is 40 seconds here, longer than elsewhere, for the join request to reach bob
        // as the group's admin.
        val join = runBlocking { await(bob, timeoutMs = 40_000) { groups.pendingJoins.value.firstOrNull() } }
        assertEquals(ann, join.joinerUserId)
    }

    // ── chat list ──

    @Test
    fun chatListShowsLastMessageAndUnreadCountSearchesAndDeletes() {
        users()
        // cat's id, taken from the server's registration response.
        val cat = server.register("cat")["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        runBlocking {
            // Fetching cat into ann's user cache lets her chat show a name.
            component.userRepositoryProvider.get().getUserById(cat).getOrThrow()
            // Chats with cat and with bob exist before launch, so the chat list has two cards to
            // filter.
            component.chatRepositoryProvider.get().getOrCreateChat(cat).getOrThrow()
            component.chatRepositoryProvider.get().getOrCreateChat(bob.id).getOrThrow()
            // bob's message makes it the last message in his chat and gives the chat one unread
            // message.
            bob.repo.sendMessage(SendMessageRequest(ann, "hi ann")).getOrThrow()
        }
        start()
        // A single clickable card has to carry bob's name, his last message and the unread count
        // of 1 together.
        val bobCard = hasText("bob") and hasText("hi ann") and hasText("1") and hasClickAction()
        waitFor(bobCard)
        // The first set-text node is the chat list's search field.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("cat")
        waitGone(bobCard)
        waitFor(row("cat"))
        // Replacing the search with an empty string brings back the full list.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
        waitFor(bobCard)
        // A long press opens the card's actions, where the delete label is clicked.
        compose.onNode(bobCard).performTouchInput { longClick() }
        click(R.string.action_delete_conversation)
        waitGone(row("bob"))
        waitFor(row("cat"))
    }

    // ── verify identity ──

    @Test
    fun fingerprintShowsAWrongOneIsRefusedAndMarkingVerifiedSticks() {
        users(contact = true)
        start()
        tab(R.string.nav_chats)
        waitFor(row("bob"))
        // The chat as the contacts home opens it.
        compose.onAllNodes(row("bob")).onFirst().performClick()
        // Opens the verify-identity screen, which shows a QR code and a fingerprint laid out as
        // FINGERPRINT expects.
        verifyScreen()
        waitFor(hasContentDescription(text(R.string.qr_code)))
        waitFor(FINGERPRINT)
        // The scanner tab: CameraX gives no frames here, the typed-fingerprint field stands in.
        click(2131755653)
        // Sixteen hex characters cannot be a full fingerprint, which FINGERPRINT counts as 64 hex
        // digits.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("0123456789abcdef")
        // The last unlabelled clickable node that is not a field submits the typed value.
        compose.onAllNodes(hasClickAction() and UNLABELLED and !hasSetTextAction()).onLast().performScrollTo().performClick()
        compose.waitForIdle()
        // After the wrong value, no node shows the label found by that id with a leading space.
        assertTrue(compose.onAllNodes(hasText(" " + text(2131755383))).fetchSemanticsNodes().isEmpty())
        // Clicking this labelled button marks the contact as verified, after which the spaced
        // label appears.
        compose.onNode(hasText(text(2131755509)) and hasClickAction()).performScrollTo().performClick()
        waitFor(hasText(" " + text(2131755383)))
        // Leaving the screen and opening it again from the chat shows the marker again, and the
        // mark button is gone.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(hasText(text(R.string.no_messages_hint)))
        verifyScreen()
        waitFor(hasText(" " + text(2131755383)))
        assertTrue(compose.onAllNodes(hasText(text(2131755509))).fetchSemanticsNodes().isEmpty())
    }

    // ── helpers ──

    private fun text(id: Int) = app.getString(id)

    /**
     * ann registered through the app with the stand-in as home server, EULA accepted; bob an [AppUser] in ann's user cache,
     * with ann as his contact; with [contact], bob is ann's contact too.
     */
    private fun users(contact: Boolean = false) {
        // ann's app uses the server's own directory, so both users reach the same server.
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        // The cast throws ClassCastException unless registration returned Success.
        ann = runBlocking {
            (component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success).data.user.id
        }
        // commit() writes synchronously, so the EULA flag is stored before the activity reads it.
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
        bob = AppUser(app, server, scope, "bob")
        runBlocking {
            // On bob's side, ann is stored in his own database as a contact.
            bob.db.contactDao().insertContact(ContactEntity(ann, "ann"))
            // bob is fetched into ann's user cache, so her screens can show his nickname.
            component.userRepositoryProvider.get().getUserById(bob.id).getOrThrow()
            if (contact) component.contactRepositoryProvider.get().addContact(bob.id, "bob").getOrThrow()
        }
    }

    /**
     * The default intent starts MainActivity the way the launcher does.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }


    /** The contacts home's add-contact sheet, searched for bob. */
    private fun searchBobToAdd() {
        tab(R.string.nav_chats)
        compose.onNode(hasContentDescription(text(R.string.contacts_add_contact)) and hasClickAction()).performClick()
        waitFor(hasText(text(R.string.add_contact_title)))
        // The field is found by its placeholder; once typed into, it is found by its text "bob"
        // instead, because the placeholder no longer shows.
        compose.onNode(hasSetTextAction() and hasText(text(R.string.search_users))).performTextInput("bob")
        // The IME action runs the search.
        compose.onNode(hasSetTextAction() and hasText("bob")).performImeAction()
    }

    /** Clicks the bottom-bar tab labelled [label]. */
    private fun tab(label: Int) = compose.onAllNodes(hasText(text(label)) and hasClickAction()).onFirst().performClick()

    /** The chat list's floating button (no label of its own) opens the new-chat screen. */
    private fun newChat() {
        waitFor(hasText(text(R.string.chats_screen_title)))
        // The only unlabelled clickable node with the Button role is the floating button.
        compose.onNode(hasClickAction() and UNLABELLED and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .performClick()
        waitFor(hasText(text(R.string.new_chat_search_hint)))
    }

    /** Opens verify identity from the chat's menu. */
    private fun verifyScreen() {
        // Waits for the chat's more-options menu to appear before clicking it.
        waitFor(hasContentDescription(text(R.string.menu_more)) and hasClickAction())
        compose.onNode(hasContentDescription(text(R.string.menu_more)) and hasClickAction()).performClick()
        // The menu entry labelled toggle_compact opens verify identity.
        click(R.string.toggle_compact)
    }

    /** A clickable row showing [name] (not a text field holding it). */
    private fun row(name: String) = hasText(name) and hasClickAction() and !hasSetTextAction()

    /** The new-chat search field, by its placeholder. */
    private fun searchField() = compose.onNode(hasSetTextAction() and hasText(text(R.string.new_chat_search_hint)))

    /** Long-presses the contact [name] and picks [action] in its sheet. */
    private fun sheet(name: String, action: Int) {
        waitFor(row(name))
        // onFirst is used because more than one node can match the row.
        compose.onAllNodes(row(name)).onFirst().performTouchInput { longClick() }
        click(action)
    }

    /**
     * Waits for the label to appear, then clicks the last clickable node that carries it, such as
     * a sheet's entry over a list row with the same text. It idles afterwards so the next step
     * sees the result.
     */
    private fun click(label: Int) {
        waitFor(hasText(text(label)) and hasClickAction())
        compose.onAllNodes(hasText(text(label)) and hasClickAction()).onLast().performClick()
        compose.waitForIdle()
    }

    /** Waits for [matcher], kicking ann's and bob's message polling. */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        component.messageRepositoryProvider.get().kickSync()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The reverse of waitFor: it returns once no node matches and throws after 20 seconds.
     */
    private fun waitGone(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        component.messageRepositoryProvider.get().kickSync()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Matches nodes that have neither Text nor ContentDescription set, such as icon-only buttons.
     */
    private val UNLABELLED = SemanticsMatcher("no text or description") {
        it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }

    /** The safety number as the screen groups it: four lines of four 4-digit hex groups. */
    private val FINGERPRINT = SemanticsMatcher("fingerprint") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("([0-9a-fA-F]{4}( [0-9a-fA-F]{4}){3}\n?){4}").matches(it.text) }
    }
}
