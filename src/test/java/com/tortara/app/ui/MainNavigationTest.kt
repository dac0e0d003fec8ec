/*
 * Launches MainActivity the way the launcher or a tapped notification would, and checks where the
 * user lands: EULA then login, the main tabs, chats opened from notifications, the call history
 * and signing out. Tests that need a session first call logIn, which creates a LocalHomeServer,
 * points the app at it, registers ann and accepts the EULA. Only then is start() called. The
 * notification tests post through the app's NotificationHelper, take the content intent that
 * Robolectric saved for the posted notification, and launch the activity with it. tearDown closes
 * the activity and stops the server if one was created.
 */
package com.tortara.app.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.media.AtomicFileWriter
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.repository.CallRepositoryImpl.PersistedCall
import com.tortara.app.domain.model.AuthResult
import host.keystore.HostAndroidKeyStore
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Start to the main screen: MainActivity as the launcher starts it, the backend stand-in as home server. */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class MainNavigationTest {
    companion object {
        // TypexApplication opens its encrypted stores in onCreate, before any @Before runs.
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    /**
     * The rule attaches to the activity that start() launches; it starts none of its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    private val component = app.generatedComponent() as ApplicationComponentImpl
    /**
     * Only logIn creates the server, so tests without a session leave this null and tearDown skips
     * it.
     */
    private var server: LocalHomeServer? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        server?.stop()
    }

    @Test
    fun acceptingTheEulaShowsLogin() {
        start()
        // With no EULA flag stored, the app shows the EULA first.
        await(hasText(text(R.string.eula_title)))
        compose.onNode(hasText(text(R.string.action_continue)) and hasClickAction()).performClick()
        await(hasText(text(R.string.login_title)))
    }

    @Test
    fun loggedInUserLandsOnMainAndMovesBetweenTheTabs() {
        logIn()
        start()
        // The title is not clickable, so this match leaves out any tab or button that shows the
        // same text.
        await(hasText(text(R.string.chats_screen_title)) and !hasClickAction())        // chat list, shown first
        tab(R.string.nav_chats)
        await(hasContentDescription(text(R.string.contacts_add_contact)))            // contacts home
        tab(R.string.nav_audio)
        await(hasText(text(R.string.calls_screen_title)) and !hasClickAction())       // calls
        tab(R.string.nav_video)
        await(hasText(text(R.string.video_calls_title)))                              // video chats
        tab(R.string.nav_contacts)
        await(hasText(text(R.string.profile_sign_out)))                               // profile
        // The copy button shows "Copied" after the tap; advancing the main clock by 1,500 ms
        // brings "Copy" back.
        compose.onNode(hasContentDescription("Copy") and hasClickAction()).performScrollTo().performClick()   // the quant address
        await(hasContentDescription("Copied"))
        compose.mainClock.advanceTimeBy(1_500L)
        await(hasContentDescription("Copy"))
        // The tab labelled nav_calls leads back to the chat list.
        tab(R.string.nav_calls)
        await(hasText(text(R.string.chats_screen_title)) and !hasClickAction())
    }

    @Test
    fun messageNotificationOpensTheChatWithItsPeer() {
        logIn()
        val bob = peer("bob")
        // A direct chat with bob gives the notification a chat id to carry.
        val chat = runBlocking { component.chatRepositoryProvider.get().getOrCreateChat(bob).getOrThrow() }
        component.notificationHelperProvider.get().showMessageNotification(chat.id, "bob", "hi ann")
        openPostedNotificationAndVerifyThePeer()
    }

    @Test
    fun missedCallNotificationOpensTheDirectChatWithTheCaller() {
        logIn()
        val bob = peer("bob")
        component.notificationHelperProvider.get().showMissedCallNotification("call-1", "bob", false, bob, null)
        openPostedNotificationAndVerifyThePeer()
    }

    @Test
    fun callsTabListsTwoCallsAndClearsThem() {
        logIn()
        val now = System.currentTimeMillis()
        // Two one-minute calls, both started 60,000 ms before now and ended now. Index 0 (bob) is
        // outgoing and index 1 (cat) is not.
        val calls = listOf(peer("bob"), peer("cat")).mapIndexed { i, id ->
            PersistedCall("call-$i", listOf(id), isVideo = false, isOutgoing = i == 0, startedAt = now - 60_000L, endedAt = now)
        }
        // The call history as CallRepositoryImpl persists it, read when the repository is built.
        AtomicFileWriter(File(app.filesDir, "call_history.json").path)
            .write(Json.encodeToString(ListSerializer(PersistedCall.serializer()), calls))
        start()
        tab(R.string.nav_audio)
        await(hasText("bob"))
        await(hasText("cat"))
        compose.onNode(hasText(text(R.string.action_clear)) and hasClickAction()).performClick()
        await(hasText(text(R.string.calls_empty_title)))
        // After clearing, neither peer's name is left on screen.
        assertTrue(compose.onAllNodes(hasText("bob") or hasText("cat")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun profileTabLogsOutToLogin() {
        logIn()
        start()
        tab(R.string.nav_contacts)
        compose.onNode(hasText(text(R.string.profile_sign_out)) and hasClickAction()).performScrollTo().performClick()
        await(hasText(text(R.string.login_title)))
    }

    private fun text(id: Int) = app.getString(id)

    /** Taps the one posted notification: its chat shows bob, and the chat menu's verify identity shows bob's codes. */
    private fun openPostedNotificationAndVerifyThePeer() {
        // Takes the intent that Robolectric saved in each active notification's content
        // PendingIntent. single() throws unless exactly one of them has a chatId extra.
        val posted = app.getSystemService(NotificationManager::class.java)!!.activeNotifications
            .mapNotNull { it.notification.contentIntent?.let { tap -> shadowOf(tap).savedIntent } }.single { it.hasExtra("chatId") }
        // The activity is launched with the notification's own intent, as a tap on it would launch
        // it.
        start(posted)
        await(hasText(text(R.string.no_messages_hint)))
        await(hasText("bob"))
        compose.onNode(hasContentDescription(text(R.string.menu_more)) and hasClickAction()).performClick()
        compose.onNode(hasText(text(R.string.toggle_compact)) and hasClickAction()).performClick()
        await(hasContentDescription(text(R.string.qr_code)))
        await(hasText("bob"))
        // The peer was resolved: the unknown-user text is nowhere on screen.
        assertTrue(compose.onAllNodes(hasText(text(R.string.chat_unknown_user))).fetchSemanticsNodes().isEmpty())
    }

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** The stand-in as home server, "ann" registered through the app's AuthRepository, EULA accepted. */
    private fun logIn() {
        // The server is also kept in the field, so tearDown can stop it.
        val home = LocalHomeServer(app, app.secureKeyStorage).also { server = it }
        app.serverDirectory.servers = home.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        // The cast throws unless registration returned Success; commit below stores the EULA flag
        // before launch.
        runBlocking { component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success }
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
    }

    /** A user [nick] registered at the stand-in and fetched into the app's user cache; returns its id. */
    private fun peer(nick: String): String {
        // The !! fails if the response lacks the user object or its id.
        val id = server!!.register(nick)["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        runBlocking { component.userRepositoryProvider.get().getUserById(id).getOrThrow() }
        return id
    }

    /** Clicks the bottom-bar tab labelled [label]. */
    private fun tab(label: Int) = compose.onAllNodes(hasText(text(label)) and hasClickAction()).onFirst().performClick()

    /**
     * Returns once any node matches, or throws after 20 seconds.
     */
    private fun await(matcher: SemanticsMatcher) =
        compose.waitUntil(20_000L) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}
