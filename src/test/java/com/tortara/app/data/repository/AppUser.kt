/*
 * Builds a complete app user inside one Robolectric JVM, so a test can run several of them against
 * one LocalHomeServer. Each user gets a context that prefixes preference names, its own
 * SecureKeyStorage, a Ktor client that goes to the home server and carries the stored token, an
 * in-memory Room database, and an account registered while the object is being constructed.
 * Repositories are built lazily on first use, and building groupRepo rewires the group supplier
 * that repo reads. await polls a condition until it is non-null, kicking each listed user's sync
 * and draining the main looper between rounds.
 */
package com.tortara.app.data.repository

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
import androidx.room.Room
import app.di.executors.ApiServiceFactory
import app.dispatch.ClientConfigurator
import app.dispatch.StorageTokenInterceptor
import app.federation.DomainResolver
import app.federation.FederationClient
import app.federation.HomeServerInterceptor
import app.federation.ServerPrefs
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import app.webrtc.ConferenceManager
import app.webrtc.IceCandidateReceiver
import com.tortara.app.crypto.MemoryKvStore
import com.tortara.app.crypto.MessageEncryption
import com.tortara.app.crypto.RatchetStorageCommon
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.crypto.amf.AmfManager
import com.tortara.app.crypto.mls.MlsManager
import com.tortara.app.data.AppSettings
import com.tortara.app.data.ContactRequestManager
import com.tortara.app.data.OutgoingRequestsStore
import com.tortara.app.data.DeletedContactsStore
import com.tortara.app.data.DeletedMessagesStore
import com.tortara.app.data.PlainPrefsKvStore
import com.tortara.app.data.local.TypexDatabase
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.remote.LocalHomeServer
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.AuthApi
import com.tortara.app.data.remote.api.BlobApi
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.service.AndroidMediaCachePurger
import com.tortara.app.service.AndroidMediaPreviewStrings
import com.tortara.app.service.NotificationHelper
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** Preferences of one user kept apart from the other's by a name prefix. */
internal class UserContext(base: Context, private val prefix: String) : ContextWrapper(base) {
    /**
     * Returning the wrapper itself means code that asks for the application context still gets the
     * prefixed preferences instead of those of the shared application.
     */
    override fun getApplicationContext(): Context = this
    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        super.getSharedPreferences("$prefix.$name", mode)
}

/** One app user in a test JVM, with its own preferences and in-memory database, registered on the backend stand-in. */
internal class AppUser(app: Context, server: LocalHomeServer, private val scope: CoroutineScope, nick: String) {
    /** What this user's message repository reads as its group repository. */
    var groups: () -> Any? = { null }
    val context = UserContext(app, nick)
    val storage = SecureKeyStorage(context)
    /**
     * HomeServerInterceptor is added before StorageTokenInterceptor, so requests built on BASE go
     * to the home server and carry this user's stored token.
     */
    val ktor = ApiServiceFactory.create(ClientConfigurator(OkHttpClient.Builder()
        .addInterceptor(HomeServerInterceptor(server.homeServer)).addInterceptor(StorageTokenInterceptor(storage)).build(), 0))
    /**
     * The in-memory database vanishes once closed; the tests close it in tearDown.
     */
    val db = Room.inMemoryDatabaseBuilder(context, TypexDatabase::class.java).build()
    /**
     * Property initialisers run in declaration order, so registration can use storage and ktor
     * only because they are declared above; it also saves the new token into storage for later
     * calls.
     */
    val id: String = run {
        // This repository is used only for registration; it has its own empty ratchet store and a
        // wiper that does nothing.
        val auth = AuthRepositoryImpl(AuthApi(ktor, BASE), UserApi(ktor, BASE), storage, RatchetStorageCommon(MemoryKvStore()),
            object : LocalDataWiper { override suspend fun wipe() = Unit })
        // The nickname serves as both names and the password is fixed; any result other than
        // Success fails with a ClassCastException.
        runBlocking { (auth.register(nick, nick, "Correct-horse-9", false) as AuthResult.Success).data.user.id }
    }
    val settings = AppSettings(PlainPrefsKvStore(context, "typex_settings"))
    val socket = WebSocketClient(OkHttpClient(), storage, OkHttpClient(), settings, server.homeServer, OkHttpClient())
    /**
     * This ratchet store is separate from the one given to the registration repository above.
     */
    val encryption = MessageEncryption(storage, RatchetStorageCommon(MemoryKvStore()))
    /**
     * Built on first access; the lambda { groups() } reads the var on each call, so the later
     * reassignment made by groupRepo takes effect.
     */
    val repo by lazy {
        MessageRepositoryImpl(db.messageDao(), db.chatDao(), db.contactDao(), socket, encryption, storage, UserApi(ktor, BASE),
            AnonDirectoryApi(ktor, BASE), RendezvousApi(ktor, BASE), NotificationHelper(context, settings), settings,
            DeletedContactsStore(context), DeletedMessagesStore(context), db.userDao(), { groups() },
            ServerPrefs(PlainPrefsKvStore(context, "typex_peer_home")),
            DomainResolver(server.homeServer, FederationClient(ProxiedClientProvider(TorManager(context, storage)))),
            BlobApi(ktor, BASE), PlainPrefsKvStore(context, "typex_chat_timers"), AndroidMediaPreviewStrings(context),
            AndroidMediaCachePurger(context))
    }

    /** This user's group repository over the MLS stand-in, from then on what its message repository reads as [groups]. */
    val groupRepo: GroupRepositoryImpl by lazy {
        // Reading repo.messageEncryption forces repo to be built first; the also block then points
        // groups at this repository.
        GroupRepositoryImpl(MlsManager(storage), db.groupDao(), db.messageDao(), db.chatDao(), repo.messageEncryption,
            RendezvousApi(ktor, BASE), UserApi(ktor, BASE), AnonDirectoryApi(ktor, BASE),
            { ContactRepositoryImpl(db.contactDao(), db.userDao(), storage, DeletedContactsStore(context)) }, storage,
            BlobApi(ktor, BASE), NotificationHelper(context, settings), { null }, IceCandidateReceiver(ConferenceManager(context)),
            WebRtcApi(ktor, BASE), AmfManager(storage)).also { g -> groups = { g } }
    }

    /**
     * Building requests also builds repo, which it receives as its last argument.
     */
    val requests by lazy {
        ContactRequestManager(socket, UserApi(ktor, BASE), NotificationHelper(context, settings), OutgoingRequestsStore(context),
            ContactRepositoryImpl(db.contactDao(), db.userDao(), storage, DeletedContactsStore(context)),
            ChatRepositoryImpl(db.chatDao(), db.contactDao(), db.userDao(), storage, DeletedContactsStore(context)), storage, repo)
    }

    /**
     * Sorting makes both sides compute the same id: users "bob" and "alice" both get "alice:bob".
     */
    fun chatWith(peer: AppUser) = listOf(id, peer.id).sorted().joinToString(":")

    /**
     * The contact's display name is the first 8 characters of the peer's id.
     */
    suspend fun addContact(peer: AppUser) = db.contactDao().insertContact(ContactEntity(peer.id, peer.id.take(8)))

    /**
     * The collector runs on the scope's threads while the test reads the list, hence the
     * synchronized list; the job runs until the scope is cancelled.
     */
    fun <T> collect(flow: Flow<T>): List<T> =
        Collections.synchronizedList(mutableListOf<T>()).also { list -> scope.launch { flow.collect { list += it } } }
}

/** Waits for [block] to give a value, kicking the polling loops of [kick] and running the main looper meanwhile. */
internal suspend fun <T> await(vararg kick: AppUser, timeoutMs: Long = 20_000, block: suspend () -> T?): T =
    withTimeout(timeoutMs) {
        // block is checked once before any kick, so a value that is already there returns without
        // waiting.
        var value = block()
        while (value == null) {
            // Accessing repo here builds it if it was not built yet.
            kick.forEach { it.repo.kickSync() }
            delay(200)
            // Runs the tasks posted to the main looper, which Robolectric otherwise leaves queued
            // on this thread.
            shadowOf(Looper.getMainLooper()).idle()
            value = block()
        }
        value
    }

/** The message [id] as this user stores it, or null. */
internal suspend fun AppUser.message(id: String) = db.messageDao().getMessageById(id)

/**
 * The Api classes are built on this URL, and HomeServerInterceptor redirects their calls.
 */
internal const val BASE = "https://messenger.example"
