/*
 * Exercises Settings, the blocked users list and edit profile from MainActivity against a
 * LocalHomeServer. Most tests call openSettings, which logs in unless told not to, launches the
 * activity and goes through the profile tab to Settings. The effects are checked where they land:
 * SharedPreferences, system services (notification channels, LocaleManager, started services),
 * content-resolver streams registered through Robolectric, and the server's user directory through
 * fetch. MainLooperToast is registered in the Config, so toasts built off the main thread still
 * work. tearDown clears the per-app locales, so a language choice does not carry over into the
 * next test.
 */
package com.tortara.app.ui

import android.app.Activity
import android.app.LocaleManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.LocaleList
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.service.TorService
import host.keystore.HostAndroidKeyStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.ClassParameter
import settings.SettingOption
import settings.ThemeState

/**
 * A toast made off the main thread gets the main looper. Under the compose test rule a screen's coroutine resumes
 * on the thread that resumed it (the cache clear's IO worker), where the app's main dispatcher would resume it on main.
 */
@Implements(Toast::class)
class MainLooperToast : ShadowToast() {
    /**
     * Robolectric fills this in with the Toast instance that the shadow belongs to.
     */
    @RealObject
    private lateinit var real: Toast

    /**
     * Robolectric calls this in place of Toast's (Context, Looper) constructor. It runs the real
     * constructor with the same context, replacing a null looper with the main one.
     */
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {
        Shadow.invokeConstructor(Toast::class.java, real, ClassParameter.from(Context::class.java, context),
            ClassParameter.from(Looper::class.java, looper ?: Looper.getMainLooper()))
    }
}

/** Settings, blocked users and edit profile, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tortara.app.data.local"], shadows = [MainLooperToast::class])
class SettingsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    private val component = app.generatedComponent() as ApplicationComponentImpl
    /**
     * The settings file that the toggles, theme and EULA flag are read from and written to.
     */
    private val prefs = app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
    private lateinit var server: LocalHomeServer
    private lateinit var me: String
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
        // An empty locale list removes any per-app locale the language test set.
        app.getSystemService(LocaleManager::class.java)!!.applicationLocales = LocaleList.getEmptyLocaleList()
    }

    @Test
    fun togglesAreStoredAndSoundRefreshesTheMessageChannel() {
        openSettings()
        // Maps each switch's title to the preference key that the switch is expected to flip.
        val keys = mapOf(
            R.string.settings_online_status_title to "show_online_status", R.string.settings_read_receipts_title to "read_receipts",
            R.string.settings_typing_title to "send_typing_indicator", R.string.settings_relay_calls_title to "relay_only_calls",
            R.string.settings_hq_video_title to "hq_video_h264", R.string.settings_cbr_audio_title to "secure_audio_cbr",
            R.string.settings_auto_download to "auto_download_media",
        )
        // Each key's current value is read with a default of true for the four keys in the set and
        // false for the rest. For example, an unset "read_receipts" reads as false here and must
        // read as true after its click.
        val before = keys.values.associateWith { prefs.getBoolean(it, it in setOf("relay_only_calls", "hq_video_h264", "secure_audio_cbr", "auto_download_media")) }
        // Each switch is clicked exactly once.
        keys.keys.forEach { switchOf(hasText(text(it))).performScrollTo().performClick() }
        switchOf(hasText("Sound")).performScrollTo().performClick()
        compose.waitForIdle()
        // The same default is passed again, so a key that is still unset is compared the same way;
        // the key name is the failure message.
        keys.values.forEach { assertEquals(it, !before.getValue(it), prefs.getBoolean(it, before.getValue(it))) }
        assertFalse(prefs.getBoolean("sound_enabled", true))
        // Of the high-importance channels named after messages, exactly one must exist, and with
        // sound off it has no sound.
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.filter { it.importance == NotificationManager.IMPORTANCE_HIGH && it.name == text(R.string.messages) }
        assertEquals(1, channels.size)
        assertEquals(null, channels.single().sound)
    }

    @Test
    fun torSwitchStartsAndStopsTorService() {
        openSettings()
        val tor = switchOf(hasText("Tor"))
        // Clearing the recorded services leaves only the intents sent after the switch is clicked.
        shadowOf(app).clearStartedServices()
        tor.performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("com.tortara.app.TOR_START", startedTorIntent()?.action)
        assertTrue(component.torManagerProvider.get().settings.isTorEnabled())
        // The switch is already on screen from the first click, so no scroll is needed.
        tor.performClick()
        compose.waitForIdle()
        assertEquals("com.tortara.app.TOR_STOP", startedTorIntent()?.action)
        assertFalse(component.torManagerProvider.get().settings.isTorEnabled())
    }

    @Test
    fun themeAndLanguageDialogsApplyTheChoice() {
        openSettings()
        click(R.string.settings_theme_title)
        // The theme option is found by its enum name.
        compose.onNode(hasText(SettingOption.DARK.name)).performClick()
        await(hasText(text(R.string.settings_theme_dark)))
        assertEquals(SettingOption.DARK, ThemeState.mode.value)
        assertEquals("DARK", prefs.getString("theme_mode", null))
        click(R.string.settings_language)
        compose.onNode(hasText("Русский")).performClick()
        compose.waitForIdle()
        assertEquals("ru", app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).getString("language_code", null))
        assertEquals("ru", app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        // Recreated in the chosen language, and back in English.
        val ru = app.createConfigurationContext(Configuration().apply { setLocale(Locale.forLanguageTag("ru")) })
        // The Russian title must differ from the English one, or the awaits after recreate could
        // pass while the screen is still in English.
        assertTrue(ru.getString(R.string.settings_title) != text(R.string.settings_title))
        // Recreating the activity applies the stored locale.
        scenario!!.recreate()
        await(hasText(ru.getString(R.string.settings_title)))
        compose.onNode(hasText(ru.getString(R.string.settings_language)) and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText("English")).performClick()
        scenario!!.recreate()
        await(hasText(text(R.string.settings_title)))
        await(hasText(text(R.string.settings_language)))
    }

    @Test
    fun keyBackupIsExportedToThePickedFile() {
        openSettings()
        click(R.string.settings_key_backup_title)
        // The dialog's only text field takes the backup passphrase.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("backup-pass-1")
        val out = ByteArrayOutputStream()
        val target = Uri.parse("content://test.documents/keys.backup")
        // Anything the app writes to target through the content resolver goes into out.
        shadowOf(app.contentResolver).registerOutputStream(target, out)
        compose.onNode(hasText("Export") and hasClickAction()).performClick()
        answerPicker(target)
        // Polls until the export has written at least one byte.
        compose.waitUntil(20_000L) { out.size() > 0 }
        assertTrue(out.toString(Charsets.UTF_8).isNotBlank())
        click(R.string.settings_reset_keys_title)                  // the row beside it restores a backup
        await(hasText("Restore Keys"))
    }

    @Test
    fun clearCacheDeletesTheCachedFiles() {
        // A 4,096-byte file under cacheDir/media that the clear must remove.
        val cached = File(app.cacheDir, "media/pic.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        openSettings()
        click(R.string.settings_clear_cache)
        confirm()
        compose.waitUntil(20_000L) { !cached.exists() }
        compose.waitUntil(20_000L) { ShadowToast.showedToast(text(R.string.toast_settings_cache_cleared)) }
    }

    @Test
    fun clearHistoryDialogDeletesTheChatsAndTheirMessages() {
        logIn()
        val bob = peer("bob")
        val chat = runBlocking { component.chatRepositoryProvider.get().getOrCreateChat(bob).getOrThrow() }
        val messages = component.messageDaoProvider.get()
        // The message goes straight into the DAO, so the wipe has a message row as well as the
        // chat.
        runBlocking { messages.insertMessage(MessageEntity(id = "m1", chatId = chat.id, senderId = bob, content = "hi ann", type = "TEXT", status = "READ", timestamp = Clock.System.now())) }
        openSettings(loggedIn = true)
        legal("Clear history")
        confirm()
        // Both the chat list and the chat's messages must be empty.
        compose.waitUntil(20_000L) { runBlocking { component.chatDaoProvider.get().getAllChatsList().isEmpty() && messages.getMessagesByChatIdWithLimit(chat.id, 10).isEmpty() } }
    }

    @Test
    fun leaveDialogDeletesAllLocalDataAndShowsLogin() {
        openSettings()
        legal("Leave")
        confirm()
        await(hasText(text(R.string.login_title)))
        // Leaving removes the EULA flag and the auth token.
        compose.waitUntil(20_000L) { !prefs.contains("eula_accepted") && app.secureKeyStorage.getAuthToken() == null }
    }

    @Test
    fun logOutDialogEndsTheSessionAndShowsLogin() {
        openSettings()
        val token = app.secureKeyStorage.getAuthToken()!!
        // A peer-home entry, value "x", that logging out must remove.
        val peerHomes = app.getSharedPreferences("typex_peer_home", Context.MODE_PRIVATE).apply { edit().putString("bob", "x").commit() }
        legal("Log out")
        confirm()
        await(hasText(text(R.string.login_title)))
        // The wipe runs in Settings' view model, which the switch to Login clears.
        compose.waitUntil(20_000L) { !peerHomes.contains("bob") && app.secureKeyStorage.getAuthToken() == null }
        // The server refuses the old token with 401 once the session has ended.
        assertEquals(401, server.post("/api/auth/refresh", "{}", token).first)
    }

    @Test
    fun deletedAccountIsGoneFromTheServerAndLoginShows() {
        openSettings()
        legal("Delete account")
        confirm()
        await(hasText(text(R.string.login_title)))
        // fetch returns null when the directory answers with anything other than 200.
        assertEquals(null, fetch(me))
    }

    @Test
    fun anonymizeDialogReplacesTheProfileOnTheServer() {
        openSettings()
        // Turning the shield switch on asks for confirmation first.
        switchOf(hasText(text(R.string.settings_shield_title))).performScrollTo().performClick()
        confirm()
        await(hasText(text(R.string.settings_shield_sub_on)))
        // The server's profile nickname now starts with "anon_".
        assertTrue(fetch(me)!!["nickname"]!!.jsonPrimitive.content.startsWith("anon_"))
        assertTrue(app.secureKeyStorage.isAnonymousMode())
    }

    @Test
    fun blockedUsersListUnblocks() {
        logIn()
        val bob = peer("bob")
        // bob is blocked before launch, so the blocked list shows him.
        runBlocking { component.userRepositoryProvider.get().blockUser(bob).getOrThrow() }
        openSettings(loggedIn = true)
        click(R.string.settings_blocked)
        await(hasText("bob"))
        compose.onNode(hasText(text(R.string.action_unblock)) and hasClickAction()).performClick()
        compose.waitUntil(20_000L) { compose.onAllNodes(hasText("bob")).fetchSemanticsNodes().isEmpty() }
        // The repository also reports no blocked users, not just the screen.
        assertTrue(runBlocking { component.userRepositoryProvider.get().listBlockedUsers().getOrThrow() }.isEmpty())
    }

    @Test
    fun editedProfileIsSavedShownOnTheProfileTabAndToAContact() {
        logIn()
        start()
        tab(R.string.nav_contacts)
        compose.onNode(hasContentDescription(text(R.string.cd_edit)) and hasClickAction()).performClick()
        // A substring match on ": @ann" shows that the edit screen has loaded.
        await(hasText(": @ann", substring = true))
        val fields = compose.onAllNodes(hasSetTextAction())
        // The test fills the fields by position: first name, then last name, then bio.
        fields[0].performTextReplacement("Ann")
        fields[1].performTextReplacement("Lee")
        fields[2].performTextReplacement("Likes tea")
        val avatar = Uri.parse("content://test.documents/avatar.png")
        // The content resolver serves the PNG bytes for the avatar URI.
        shadowOf(app.contentResolver).registerInputStream(avatar, PNG.inputStream())
        // The first clickable non-field node that has a field as a sibling opens the image picker.
        compose.onAllNodes(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasSetTextAction())).onFirst().performClick()
        answerPicker(avatar)
        compose.onNode(hasContentDescription(text(R.string.action_save)) and hasClickAction()).performClick()
        // The edit screen has closed once no text field is left.
        compose.waitUntil(20_000L) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        tab(R.string.nav_contacts)
        await(hasText("Ann Lee"))
        await(hasText("Likes tea"))
        // What another user gets for this id from the directory.
        val seen = fetch(me)!!
        assertEquals("Ann", seen["firstName"]!!.jsonPrimitive.content)
        assertEquals("Likes tea", seen["bio"]!!.jsonPrimitive.content)
        // The avatar reached the server as a data URI.
        assertTrue(seen["avatar"]!!.jsonPrimitive.content.startsWith("data:image/"))
    }

    // --- helpers ---

    private fun text(id: Int) = app.getString(id)

    private fun start() {
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
    }

    /** The stand-in as home server, "ann" registered through the app's AuthRepository, EULA accepted. */
    private fun logIn() {
        server = LocalHomeServer(app, app.secureKeyStorage)
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        me = runBlocking { (component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success).data.user.id }
        prefs.edit().putBoolean("eula_accepted", true).commit()
    }

    /** Logged in, the profile tab's settings row opens Settings. */
    private fun openSettings(loggedIn: Boolean = false) {
        // Callers that have already logged in pass loggedIn = true, so ann is not registered
        // twice.
        if (!loggedIn) logIn()
        start()
        tab(R.string.nav_contacts)
        compose.onNode(hasText(text(R.string.profile_settings_title)) and hasClickAction()).performScrollTo().performClick()
        // The legal section's title shows that Settings has loaded.
        await(hasText(text(R.string.settings_section_legal)))
    }

    private fun peer(nick: String): String {
        val id = server.register(nick)["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        runBlocking { component.userRepositoryProvider.get().getUserById(id).getOrThrow() }
        return id
    }

    /** The user [id] as the directory hands it to anyone, or null when there is none. */
    private fun fetch(id: String): JsonObject? =
        server.http.newCall(Request.Builder().url("${server.base}/api/anon/user?id=$id").build()).execute().use {
            if (it.code == 200) Json.parseToJsonElement(it.body.string()).jsonObject else null
        }

    private fun tab(label: Int) = compose.onAllNodes(hasText(text(label)) and hasClickAction()).onFirst().performClick()

    /**
     * onNode throws if no node, or more than one node, carries the label.
     */
    private fun click(label: Int) = compose.onNode(hasText(text(label)) and hasClickAction()).performScrollTo().performClick()

    /** The switch in the settings row whose texts match [row]. */
    private fun switchOf(row: SemanticsMatcher) = compose.onNode(isToggleable() and hasAnyAncestor(row))

    /** The legal card's row titled [title]. */
    private fun legal(title: String) = compose.onNode(hasText(title) and hasClickAction()).performScrollTo().performClick()

    /**
     * Confirms the open dialog through its OK button.
     */
    private fun confirm() = compose.onNode(hasText("OK") and hasClickAction()).performClick()

    /** Answers the activity the screen started for a result (document or image picker) with [uri]. */
    private fun answerPicker(uri: Uri) {
        // Idling first lets the screen make its launch request, so that request has been recorded.
        compose.waitForIdle()
        scenario!!.onActivity {
            // Takes the recorded request and answers it with RESULT_OK and an intent whose data is
            // uri.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /**
     * Drains the queue of started services (generateSequence stops at null) and keeps the last
     * intent aimed at TorService.
     */
    private fun startedTorIntent(): Intent? =
        generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == TorService::class.java.name }

    /**
     * Returns once any node matches, or throws after 20 seconds.
     */
    private fun await(matcher: SemanticsMatcher) =
        compose.waitUntil(20_000L) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}

/** A 1x1 PNG. */
private val PNG = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
