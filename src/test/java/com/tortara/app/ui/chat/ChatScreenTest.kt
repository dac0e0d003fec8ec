/*
 * Exercises the one-to-one and group chat screens of MainActivity from ann's side, with bob and
 * sometimes cat as AppUser objects on a LocalHomeServer. users() registers ann, creates bob and
 * the direct chat, and stores its id in chatId. open() then launches MainActivity straight into
 * that chat through the chatId extra, and openChat() chains the two with an optional hook in
 * between. Each test checks results where they land: in bob's database, in downloaded file bytes,
 * on the server's report list or in the semantics tree. Where Robolectric has no device behaviour,
 * the test fills it in: a MediaRecorder shadow writes fixed audio bytes, picker results are fed
 * through the activity shadow, and the main looper's clock is moved by hand.
 */
package com.tortara.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.JPEG
import android.graphics.Bitmap.CompressFormat.PNG
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tortara.app.ApplicationComponentImpl
import com.tortara.app.R
import com.tortara.app.TypexApplication
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.repository.AppUser
import com.tortara.app.data.repository.await
import com.tortara.app.data.repository.message
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.MessageType
import com.tortara.app.domain.model.SendMessageRequest
import com.tortara.app.ui.MainActivity
import host.keystore.HostAndroidKeyStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast

/** The microphone Robolectric lacks: a stopped recording leaves [VOICE] in the output file. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        // The bytes are written before the base stop runs, so the file is complete by the time the
        // app reads it after stop returns.
        File(outputPath).writeBytes(VOICE)
        super.stop()
    }
}

/**
 * A fixed 3 000-byte pattern, each byte the low eight bits of index times 7 (index 40 gives 280,
 * stored as 24), which the voice tests compare byte for byte after a round trip.
 */
private val VOICE = ByteArray(3_000) { (it * 7).toByte() }

/** The chat screen as ann (the app, MainActivity) uses it with bob (an [AppUser] fixture), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"], shadows = [RecordingMediaRecorder::class])
class ChatScreenTest {
    companion object {
        // TypexApplication opens its encrypted stores in onCreate, before any @Before runs.
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TypexApplication>()
    private val component = app.generatedComponent() as ApplicationComponentImpl
    private val scope = CoroutineScope(Dispatchers.IO)
    private val server = LocalHomeServer(app, app.secureKeyStorage)
    private lateinit var bob: AppUser
    private var cat: AppUser? = null
    /**
     * Set by users() to the direct chat's id, or reassigned to "grp:" plus the group id by the
     * group tests before open().
     */
    private lateinit var chatId: String
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        scope.cancel()
        // isInitialized guards tests that fail before users() assigns bob.
        if (::bob.isInitialized) { bob.socket.disconnect(); bob.db.close() }
        cat?.run { socket.disconnect(); db.close() }
        server.stop()
        // FileProvider keeps its roots (this test's cache dir) in a static map that outlives the test.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun chatFromTheListCarriesTextReadReceiptsAndTyping() {
        users()
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        waitFor(hasText("bob") and hasClickAction())                           // the chat list
        compose.onNode(hasText("bob") and hasClickAction()).performClick()
        waitFor(hasText(text(R.string.no_messages_hint)))
        // Completed by onSubscription once bob's collector is attached to typingStatus, so the
        // draft's typing signal cannot be sent before anyone listens and be lost.
        val listening = CompletableDeferred<Unit>()
        val typing = bob.collect(bob.repo.typingStatus.onSubscription { listening.complete(Unit) })
        runBlocking { listening.await() }
        draft().performTextReplacement("hi bob")
        // Passes once bob has seen ann's id paired with true; replacing the draft text is what
        // makes the app send it.
        runBlocking { await(bob) { typing.firstOrNull { it == ann() to true } } }
        // With a non-blank draft the last button beside it is send.
        inputButtons().onLast().performClick()
        val sent = bobGets("hi bob")
        assertEquals(ann(), sent.senderId)
        bob.repo.sendTypingStatus(ann(), true)
        waitFor(hasText(text(R.string.chat_header_typing)))
        val theirs = runBlocking { bob.repo.sendMessage(SendMessageRequest(ann(), "hi ann")).getOrThrow() }
        waitFor(bubble("hi ann"))
        // bob's own copy of his message turns READ once ann's open chat has shown it.
        runBlocking { await(bob) { bob.message(theirs.id)?.takeIf { it.status == "READ" } } }  // ann's read receipt
        bob.repo.markRead(sent.id, ann(), chatId)
        // The bubble gains its read mark only after bob's markRead for ann's message arrives.
        waitFor(bubble("hi bob") and hasText("\u2713\u2713"))
    }

    @Test
    fun blankDraftOffersNoSend() {
        openChat()
        draft().performTextReplacement("   ")
        compose.waitForIdle()
        // Emoji, attach, camera, video: no send button beside a blank draft.
        assertEquals(4, inputButtons().fetchSemanticsNodes().size)
        draft().performTextReplacement("x")
        compose.waitForIdle()
        // Any non-blank text swaps attach, camera and video for send, leaving emoji and send: 4
        // becomes 2, and the earlier three spaces counted as blank.
        assertEquals(2, inputButtons().fetchSemanticsNodes().size)
    }

    @Test
    fun replyReachesThePeerAsAReplyInALongChatThatShowsTheNewest() {
        openChat()
        // More lines than the screen holds: the newest is shown just above the input, the oldest out of view.
        (1..12).forEach { runBlocking { bob.repo.sendMessage(SendMessageRequest(ann(), "line %02d".format(it))).getOrThrow() } }
        waitForAboveTheInput("line 12")
        // A bottom at or above 0 in root bounds means every node of the oldest line lies above the
        // top of the root, scrolled out.
        assertTrue(compose.onAllNodes(bubble("line 01")).fetchSemanticsNodes().none { it.boundsInRoot.bottom > 0f })
        val theirs = runBlocking { bob.repo.sendMessage(SendMessageRequest(app.secureKeyStorage.getUserId()!!, "lunch?")).getOrThrow() }
        waitForAboveTheInput("lunch?")
        // Choosing reply in the long-press menu makes the next send a reply to "lunch?".
        menuItem("lunch?", R.string.reply)
        send("yes")
        // bob's stored copy links back to the id of the message it answers.
        assertEquals(theirs.id, bobGets("yes").replyToMessageId)
        // The reply itself becomes the newest bubble, just above the input.
        waitForAboveTheInput("yes")
    }

    @Test
    fun editedTextReachesThePeer() {
        openChat()
        send("teh plan")
        val sent = bobGets("teh plan")
        menuItem("teh plan", R.string.edit_message)
        // In edit mode, send replaces the earlier message rather than adding a new one.
        send("the plan")
        // Polled until bob's copy with the same id is flagged edited; its content must then read
        // the new text.
        val edited = runBlocking { await(bob) { bob.db.messageDao().getMessageById(sent.id)?.takeIf { it.isEdited } } }
        assertEquals("the plan", edited.content)
    }

    @Test
    fun ownTextIsCopiedAndForwardedToTheUserOfAnotherChat() {
        // Stored in the field too, so tearDown disconnects and closes cat.
        val cat = AppUser(app, server, scope, "cat").also { this.cat = it }
        // The hook gives cat ann as a contact and has ann open a chat with cat, so the forward
        // picker lists cat.
        openChat {
            runBlocking {
                cat.db.contactDao().insertContact(ContactEntity(ann(), "ann"))
                component.userRepositoryProvider.get().getUserById(cat.id).getOrThrow()
                component.chatRepositoryProvider.get().getOrCreateChat(cat.id).getOrThrow()
            }
        }
        send("see this")
        bobGets("see this")
        menuItem("see this", R.string.message_options)
        click(R.string.copy)
        // The copied item reaches the system clipboard as the bubble's plain text.
        assertEquals("see this", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        menuItem("see this", R.string.message_options)
        click(R.string.forward)
        waitFor(hasText("cat") and hasClickAction())
        compose.onNode(hasText("cat") and hasClickAction()).performClick()
        // Direct-chat ids are both user ids sorted and joined with ":", so ids "u2" and "u1" give
        // "u1:u2" whichever side builds it.
        val catChat = listOf(ann(), cat.id).sorted().joinToString(":")
        // Passes once cat's database holds the forwarded text in that chat.
        runBlocking { await(cat) { cat.db.messageDao().getMessagesByChatIdWithLimit(catChat, 50).firstOrNull { it.content == "see this" } } }
    }

    @Test
    fun deleteForEveryoneRemovesOnBothSidesDeleteForMeOnlyHere() {
        openChat()
        send("oops")
        val sent = bobGets("oops")
        menuItem("oops", R.string.delete_for_everyone)
        waitGone(bubble("oops"))
        // Deleting for everyone must also remove bob's copy from his database.
        runBlocking { await(bob) { Unit.takeIf { bob.db.messageDao().getMessageById(sent.id) == null } } }
        val theirs = runBlocking { bob.repo.sendMessage(SendMessageRequest(ann(), "mine only")).getOrThrow() }
        menuItem("mine only", R.string.delete_for_me)
        waitGone(bubble("mine only"))
        // Deleting bob's message for ann only leaves his own stored copy in place.
        assertTrue(runBlocking { bob.message(theirs.id) } != null)
    }

    @Test
    fun disappearingTimerRemovesTheMessageWhenItRunsOut() {
        openChat()
        // The chat's overflow menu holds the attachment toggle that leads to the timer choices.
        compose.onNode(hasContentDescription(text(R.string.menu_more)) and hasClickAction()).performClick()
        click(R.string.toggle_attachments)
        click(R.string.disappear_1m)
        // The repository stamps messages with the chat's timer once it has stored it.
        compose.waitUntil(5_000) { app.getSharedPreferences("typex_chat_timers", Context.MODE_PRIVATE).getLong(chatId, 0L) == 60L }
        send("soon gone")
        bobGets("soon gone")
        // The main looper's clock moves 100 ms per round, so the sixty-second timer takes some 600
        // rounds, within the 90 s limit.
        waitGone(bubble("soon gone"), 90_000, clockMs = 100)
    }

    @Test
    fun peerTimerSetWhileTheChatWasClosedRemovesTheirMessage() {
        users()
        // bob sets a 60 s timer while ann has no chat screen open, so only her sync can store it.
        runBlocking { bob.repo.sendDisappearingTimer(ann(), chatId, 60) }
        val timers = app.getSharedPreferences("typex_chat_timers", Context.MODE_PRIVATE)
        // Each round forces ann's sync; the timer counts as received once it is stored under this
        // chat's id.
        runBlocking { await(bob) { component.messageRepositoryProvider.get().kickSync(); Unit.takeIf { timers.getLong(chatId, 0L) == 60L } } }
        // Opened only after the timer is stored, so the screen starts with it in force.
        open()
        runBlocking { bob.repo.sendMessage(SendMessageRequest(ann(), "soon gone")).getOrThrow() }
        waitFor(bubble("soon gone"))
        waitGone(bubble("soon gone"), 90_000, clockMs = 100)
    }

    @Test
    fun attachedFileReachesThePeer() {
        openChat()
        // 20 000 bytes of a known pattern, compared whole after upload and download.
        val bytes = ByteArray(20_000) { (it * 31).toByte() }
        val file = File(app.cacheDir, "shared/notes.txt").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // Index 0 is emoji, so beside a blank draft index 1 is attach.
        inputButtons()[1].performClick()                                       // attach
        compose.onNode(hasText(text(R.string.file)) and hasClickAction()).performClick()
        compose.waitForIdle()
        // nextStartedActivityForResult takes the request the app made; feeding a result for that
        // same intent routes it back to the app's handler.
        scenario!!.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                // A file Uri has no MIME type: the plain file path (an image's content Uri takes the image path).
                Intent().setData(Uri.fromFile(file)))
        }
        // The first message on bob's side with a file id is the upload.
        val arrived = runBlocking { await(bob) { received().firstOrNull { it.fileId != null } } }
        assertEquals("FILE", arrived.type)
        assertArrayEquals(bytes, runBlocking { bob.repo.downloadFile(arrived.fileId!!).getOrThrow().fileData })
    }

    @Test
    fun galleryImageReachesThePeerDownscaled() {
        openChat()
        // A wide 4000 by 100 PNG in the cache's shared folder, where FileProvider can hand out a
        // content Uri for it.
        val image = File(app.cacheDir, "shared/wide.png").apply { parentFile!!.mkdirs(); outputStream().use { photo(4000, 100, PNG, it) } }
        inputButtons()[1].performClick()                                       // attach
        click(R.string.gallery)
        scenario!!.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals("image/*", picker.intent.type)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", image)))
        }
        // Expects the width cut to 1920 with the aspect kept: 100 times 1920 / 4000 = 48.
        assertEquals(1920 to 48, bobGetsImage().run { width to height })
    }

    @Test
    fun cameraPhotoReachesThePeerAsAnImage() {
        // Granted up front so the camera button launches the capture intent instead of asking for
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openChat()
        // Beside a blank draft, index 2 is the camera.
        inputButtons()[2].performClick()                                       // camera
        compose.waitForIdle()
        scenario!!.onActivity { activity ->
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // Robolectric has no camera app: the photo is written where the app told the camera to.
            val uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            app.contentResolver.openOutputStream(uri)!!.use { photo(40, 30, JPEG, it) }
            // The result carries no data; the app reads the photo from the Uri it put in
            // EXTRA_OUTPUT.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        }
        // A 40 by 30 photo arrives at the size it was taken.
        assertEquals(40 to 30, bobGetsImage().run { width to height })
    }

    @Test
    fun receivedFileIsDownloadedOpenedAndSaved() {
        openChat()
        // 5 000 bytes of a known pattern that the saved copy is compared with.
        val file = File(app.cacheDir, "report.txt").apply { writeBytes(ByteArray(5_000) { (it * 13).toByte() }) }
        runBlocking { bob.repo.sendFile(ann(), file.absolutePath, MessageType.FILE).getOrThrow() }
        waitFor(hasContentDescription(text(R.string.open)))                   // downloaded by itself
        compose.onNode(hasContentDescription(text(R.string.open)) and hasClickAction()).performClick()
        // generateSequence drains the started activities until null, passing if any one was
        // ACTION_VIEW.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })
        // The unlabelled clickable child inside the open button's node is tapped, after which the
        // save action is clicked.
        compose.onNode(hasClickAction() and hasParent(hasContentDescription(text(R.string.open)))).performClick()
        val saved = ByteArrayOutputStream()
        // The shadow resolver routes writes to that Uri into this buffer; row id 1 is the one the
        // test expects the app's Downloads insert to get.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), saved)
        click(R.string.save_file)
        // The toast naming the Downloads directory is the app's confirmation that saving finished.
        runBlocking { await { Unit.takeIf { ShadowToast.showedToast(app.getString(R.string.typex_msg_file_saved, Environment.DIRECTORY_DOWNLOADS)) } } }
        assertArrayEquals(file.readBytes(), saved.toByteArray())
    }

    @Test
    fun receivedVoiceMessagePlaysPausesAndSeeks() {
        val players = mutableListOf<MediaPlayer>()
        // Every player reports a 60 000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Each MediaPlayer the app creates is collected so the test can check the newest one's
        // state.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        openChat()
        val voice = File(app.cacheDir, "voice.m4a").apply { writeBytes(VOICE) }
        runBlocking { bob.repo.sendFile(ann(), voice.absolutePath, MessageType.AUDIO).getOrThrow() }
        waitFor(hasText(text(R.string.media_voice)))
        // The play/pause button has no label.
        val play = compose.onNode(hasClickAction() and hasParent(hasText(text(R.string.media_voice))))
        play.performClick()
        // Passes once the newest player is playing; the second click then pauses it.
        runBlocking { await { players.lastOrNull()?.takeIf { it.isPlaying } } }
        play.performClick()
        runBlocking { await { Unit.takeIf { !players.last().isPlaying } } }
        // The slider's SetProgress action gets 30 000, and the assertion below shows the value is
        // in milliseconds of the track.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        compose.waitForIdle()                                                  // the seek completes on the main looper
        assertEquals(30_000, players.last().currentPosition)
    }

    @Test
    fun recordedVoiceMessageReachesThePeer() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChat()
        // The microphone button is the last 48 dp of the input row; it has no semantics of its own.
        val bar = draft().onParent()
        // 28 dp from the right edge lies inside the last 48 dp, on the microphone.
        bar.performTouchInput { down(Offset(width - 28.dp.toPx(), centerY)) }
        // Idling between down and up lets the press start recording before the release stops it.
        compose.waitForIdle()
        bar.performTouchInput { up() }
        // The release ends recording; the shadow's stop wrote VOICE, which must reach bob
        // unchanged as an AUDIO message.
        val arrived = runBlocking { await(bob) { received().firstOrNull { it.fileId != null } } }
        assertEquals("AUDIO", arrived.type)
        assertArrayEquals(VOICE, runBlocking { bob.repo.downloadFile(arrived.fileId!!).getOrThrow().fileData })
    }

    @Test
    fun changedPeerKeyWarnsAndSendsOnceAccepted() {
        // ann last saw other keys for bob than the directory now holds.
        openChat { app.secureKeyStorage.checkAndPinPeerKey(bob.id, ByteArray(33) { 2 }, ByteArray(32) { 9 }) }
        send("still you?")
        // The first send is held behind the changed-key warning.
        waitFor(hasText(text(R.string.peer_key_changed_title)))
        // Accepting the warning releases the held message to bob.
        click(R.string.alright_send_anyway)
        waitGone(hasText(text(R.string.peer_key_changed_title)))
        bobGets("still you?")
    }

    @Test
    fun dismissedKeyWarningSendsNothing() {
        openChat { app.secureKeyStorage.checkAndPinPeerKey(bob.id, ByteArray(33) { 2 }, ByteArray(32) { 9 }) }
        send("still you?")
        waitFor(hasText(text(R.string.peer_key_changed_title)))
        scenario!!.onActivity { ShadowDialog.getLatestDialog().onBackPressed() } // back / a tap outside the warning
        waitGone(hasText(text(R.string.peer_key_changed_title)))
        // After the dismissal the warning comes up again for the next send.
        send("it is me")
        click(R.string.alright_send_anyway)
        bobGets("it is me")
        // The dismissed text never reached bob: only the accepted one is stored.
        assertEquals(listOf("it is me"), runBlocking { received() }.map { it.content })
    }

    @Test
    fun groupOfTwoExchangesPinsAndReportsMessages() {
        users()
        val bobGroups = bob.groupRepo
        val gid = groupWithBob()
        // Group chats use "grp:" plus the group id as chatId, which open() passes in the intent.
        chatId = "grp:$gid"
        open()
        send("hello group")
        // The group message arrives at bob with ann's user id as sender.
        assertEquals(app.secureKeyStorage.getUserId(), bobGets("hello group").senderId)
        runBlocking { bobGroups.sendMessage(gid, "hi ann") }
        menuItem("hi ann", R.string.pin_message)                               // ann, the group's admin, may pin
        // A second long press now offers unpin, showing the pin took effect.
        compose.onNode(bubble("hi ann")).performTouchInput { longClick() }
        waitFor(hasText(text(R.string.unpin_message)))
        click(R.string.message_options)
        click(R.string.action_report)
        // The reason field is the set-text node inside the dialog, not the draft.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("spam")
        click(R.string.action_report)
        // Polled until the server holds exactly one report; its JSON values are read as strings.
        val report = runBlocking { await { server.reports().singleOrNull() } }.mapValues { it.value.jsonPrimitive.content }
        // The report carries the decrypted message text and the typed reason.
        assertEquals(listOf("hi ann", "spam"), listOf(report["plaintext"], report["reason"]))
    }

    @Test
    fun groupTimerHidesGroupMessagesOlderThanIt() {
        users()
        val bobGroups = bob.groupRepo
        val annGroups = component.groupRepositoryProvider.get()
        val gid = groupWithBob()
        runBlocking {
            bobGroups.sendMessage(gid, "old news")
            // ann must hold "old news" decrypted before the timer is set, so the message exists
            // and is then hidden.
            await(bob) {
                component.messageRepositoryProvider.get().kickSync()
                annGroups.observeMessagesAsDecrypted(gid).first().firstOrNull { it.content == "old news" }
            }
        }
        chatId = "grp:$gid"
        // A ten-second timer on the group, and the message older than that: once a new message shows, the old one doesn't.
        app.getSharedPreferences("typex_chat_timers", Context.MODE_PRIVATE).edit().putLong(chatId, 10L).commit()
        // Real time passes, 500 ms beyond the ten-second timer, so "old news" is older than the
        // timer when the screen opens.
        Thread.sleep(10_500)
        open()
        send("new news")
        waitFor(bubble("new news"))
        // Checked after "new news" shows, so the screen has caught up before the absence counts.
        assertTrue(compose.onAllNodes(bubble("old news")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun groupCreatedOnScreenTakesInItsMember() {
        users()
        // Read for its effect, so bob's group repository is running before the invite.
        bob.groupRepo
        // bob as ann's contact is what puts him in the member search.
        runBlocking { component.contactRepositoryProvider.get().addContact(bob.id, "bob").getOrThrow() }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        waitFor(hasText(text(R.string.chats_screen_title)))
        // The chat list's floating button has no label of its own.
        compose.onNode(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher("unlabelled") { it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null })
            .performClick()
        click(R.string.new_group_screen_title)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("friends")  // group name, then the member search
        waitFor(hasText("bob") and hasClickAction())
        compose.onNode(hasText("bob") and hasClickAction()).performClick()
        compose.onNode(hasText("\u0421\u043e\u0437\u0434\u0430\u0442\u044c") and hasClickAction()).performClick() // the top bar's create
        // The new group chat opens empty, showing the empty hint.
        waitFor(hasText(text(R.string.no_messages_hint)))
        val gid = runBlocking {
            await(bob, timeoutMs = 40_000) {
                component.messageRepositoryProvider.get().kickSync()
                // Polls bob's side until his first group lists both members; its id builds the
                // chatId.
                bob.db.groupDao().getGroupsList().firstOrNull()?.gid?.takeIf { bob.db.groupDao().getMembers(it).size == 2 }
            }
        }
        chatId = "grp:$gid"
        send("hello group")
        assertEquals(ann(), bobGets("hello group").senderId)
    }

    // ── helpers ──

    private fun text(id: Int) = app.getString(id)

    private fun ann() = app.secureKeyStorage.getUserId()!!

    /**
     * ann registered through the app with the stand-in as home server, EULA accepted; bob an [AppUser] who has ann as a
     * contact; [before] runs once both exist; then MainActivity opens ann's chat with bob as a notification would.
     */
    private fun openChat(before: () -> Unit = {}) {
        users()
        before()
        open()
    }

    /** A group "friends" that ann creates and invites bob to (his group repository already running), once bob holds it. */
    private fun groupWithBob(): String {
        val annGroups = component.groupRepositoryProvider.get()
        // assertTrue fails the test if the invite is reported as not sent.
        val gid = runBlocking { annGroups.createGroup("friends").also { assertTrue(annGroups.inviteMember(it, bob.id)) } }
        runBlocking {
            await(bob, timeoutMs = 40_000) {
                component.messageRepositoryProvider.get().kickSync()
                // Each round forces ann's sync; bob holds the group once he lists two members.
                bob.db.groupDao().getMembers(gid).takeIf { it.size == 2 }
            }
        }
        return gid
    }

    private fun users() {
        app.serverDirectory.servers = server.homeServer.directory.servers
        app.homeServer.homeDomain = "local.test"
        val ann = runBlocking {
            (component.authRepositoryProvider.get().register("ann", "ann", "Correct-horse-9", false) as AuthResult.Success).data.user.id
        }
        app.getSharedPreferences("typex_settings", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit()
        bob = AppUser(app, server, scope, "bob")
        chatId = runBlocking {
            // bob holds ann as a contact before ann creates the chat with him.
            bob.db.contactDao().insertContact(ContactEntity(ann, "ann"))
            // ann fetches bob's user record before the chat with him is created.
            component.userRepositoryProvider.get().getUserById(bob.id).getOrThrow()
            // The created chat's id becomes chatId for open(), received() and the timer keys.
            component.chatRepositoryProvider.get().getOrCreateChat(bob.id).getOrThrow().id
        }
        bob.repo.kickSync()
    }

    private fun open() {
        // The chatId extra opens the chat directly, as a notification would.
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java).putExtra("chatId", chatId))
        // Waiting for the empty hint means open() expects a chat with no visible messages; one
        // already showing some would time out here.
        waitFor(hasText(text(R.string.no_messages_hint)))
    }


    /**
     * onNode requires exactly one set-text node, so this fails while a dialog adds a second field.
     */
    private fun draft() = compose.onNode(hasSetTextAction())

    /** The buttons around the draft: [close of the reply/edit banner,] emoji, then send (draft not blank) or attach, camera, video. */
    private fun inputButtons(): SemanticsNodeInteractionCollection =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))

    private fun send(message: String) {
        draft().performTextReplacement(message)
        // waitForIdle lets send replace attach, camera and video before the last button is
        // clicked.
        compose.waitForIdle()
        inputButtons().onLast().performClick()
    }

    /** A message bubble showing [message] (not the draft field). */
    private fun bubble(message: String) = hasText(message) and !hasSetTextAction()

    /** Waits until the bubble of [message] is the lowest one, shown whole just above the input. */
    private fun waitForAboveTheInput(message: String) {
        waitFor(bubble(message))
        compose.waitUntil(20_000) {
            val input = compose.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
            // Infix and/or bind left to right, so the three text matchers are or-ed first and the
            // draft is then excluded; only bubbles wholly above the input are kept.
            val bubbles = compose.onAllNodes(hasText("line", substring = true) or hasText("lunch?") or hasText("yes") and !hasSetTextAction())
                .fetchSemanticsNodes().map { it.boundsInRoot }.filter { it.bottom <= input.top }
            val shown = compose.onAllNodes(bubble(message)).fetchSemanticsNodes().map { it.boundsInRoot }
            // Passes when a node of the message lies fully between the screen top and the input
            // and no other kept bubble ends lower.
            shown.any { it.top >= 0f && it.bottom <= input.top && bubbles.all { b -> b.bottom <= it.bottom } }
        }
    }

    /** Opens the bubble menu of [message] with a long press and picks [item]. */
    private fun menuItem(message: String, item: Int) {
        waitFor(bubble(message))
        // The long press opens the bubble's menu; click then waits for the item before tapping it.
        compose.onNode(bubble(message)).performTouchInput { longClick() }
        click(item)
    }

    private fun click(label: Int) {
        // Matches visible text only, and onNode needs exactly one clickable node with it.
        waitFor(hasText(text(label)) and hasClickAction())
        compose.onNode(hasText(text(label)) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /** bob's messages in the chat with ann. */
    private suspend fun received(): List<MessageEntity> = bob.db.messageDao().getMessagesByChatIdWithLimit(chatId, 50)

    /**
     * Polls through await on bob until his copy with exactly this text is stored, then returns it.
     */
    private fun bobGets(message: String): MessageEntity = runBlocking { await(bob) { received().firstOrNull { it.content == message } } }

    private fun photo(width: Int, height: Int, format: Bitmap.CompressFormat, out: OutputStream) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(format, 90, out)

    /** The image bob received from ann, decoded. */
    private fun bobGetsImage(): Bitmap {
        val arrived = runBlocking { await(bob) { received().firstOrNull { it.fileId != null } } }
        assertEquals("IMAGE", arrived.type)
        val bytes = runBlocking { bob.repo.downloadFile(arrived.fileId!!).getOrThrow().fileData }
        // Decodes bob's downloaded bytes so the test can read the received size.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Waits for [matcher], kicking ann's message polling and running the main looper (state written off it is applied there). */
    private fun waitFor(matcher: SemanticsMatcher) = try { compose.waitUntil(20_000) {
        component.messageRepositoryProvider.get().kickSync()
        // Runs the main looper's queued tasks so state posted there reaches the composition before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    } } catch (e: Throwable) { throw AssertionError(compose.onAllNodes(androidx.compose.ui.test.isRoot()).onLast().printToString(), e) }

    /** Waits until nothing matches [matcher], moving the main looper's clock [clockMs] per round (view-model timers run there). */
    private fun waitGone(matcher: SemanticsMatcher, timeoutMs: Long = 20_000, clockMs: Long = 0) = compose.waitUntil(timeoutMs) {
        // With the default 0 the clock is not moved and only the tree is polled.
        if (clockMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs))
        compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()
    }
}
