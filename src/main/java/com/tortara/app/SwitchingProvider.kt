/*
 * Builds the application's dependency graph on demand: `get()` switches on `providerId` and
 * constructs the one binding for that id. It fetches each dependency through the provider fields
 * of `singletonCImpl`, so building one binding can trigger building others. The class keeps no
 * state besides its two constructor values, and it does not cache results itself. Several ids
 * build Tor-routed OkHttp clients that differ in timeouts, connection pools and interceptor
 * chains. One id creates the encrypted database and its passphrase. Ids 47 and 57 take some
 * dependencies through `DoubleCheck.lazy`, so those are not resolved while the repository is being
 * constructed.
 */
package com.tortara.app

import app.billing.BillingManager
import com.tortara.app.crypto.AndroidSecureKvStore
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.KeyBackupManager
import com.tortara.app.crypto.KeyRestoreManager
import com.tortara.app.crypto.MessageEncryption
import com.tortara.app.crypto.RatchetStorageImpl
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.crypto.amf.AmfManager
import com.tortara.app.crypto.mls.MlsManager
import com.tortara.app.data.ContactRequestManager
import com.tortara.app.data.DeletedContactsStore
import com.tortara.app.data.DeletedMessagesStore
import com.tortara.app.data.OnlineStatusManager
import com.tortara.app.data.OutgoingRequestsStore
import com.tortara.app.data.PlainPrefsKvStore
import com.tortara.app.data.local.TypexDatabaseFactory
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.AuthApi
import com.tortara.app.data.remote.api.BlobApi
import com.tortara.app.data.remote.api.RendezvousApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.api.WebRtcApi
import com.tortara.app.data.remote.websocket.WebSocketClient
import com.tortara.app.data.repository.AndroidAvatarReader
import com.tortara.app.data.repository.AuthRepositoryImpl
import com.tortara.app.data.repository.CallRepositoryImpl
import com.tortara.app.data.repository.ChatRepositoryImpl
import com.tortara.app.data.repository.ContactRepositoryImpl
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.data.repository.MessageRepositoryImpl
import com.tortara.app.data.repository.UserRepositoryImpl
import com.tortara.app.licensing.LicenseApiClient
import com.tortara.app.licensing.LicenseManager
import com.tortara.app.service.AndroidMediaCachePurger
import com.tortara.app.service.AndroidMediaPreviewStrings
import com.tortara.app.service.CallSoundManager
import com.tortara.app.service.FcmTokenRegistrar
import com.tortara.app.service.NotificationHelper
import app.core.AuthSessionStore
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider
import app.di.executors.ApiServiceFactory
import app.dispatch.CertificatePinnerFactory
import app.dispatch.ClientConfigurator
import app.dispatch.ProviderValueGetter
import app.dispatch.StorageTokenInterceptor
import com.tortara.app.UserAgentInterceptor
import app.federation.DomainResolver
import app.federation.FederationClient
import app.federation.HomeServer
import app.federation.FederationRepository
import app.federation.HomeServerInterceptor
import app.federation.ServerPrefs
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import app.lifecycle.AppLifecycleObserver
import app.media.ImageDownscaler
import app.media.MediaTools
import app.media.StringResources
import playback.AudioPlayerImpl
import playback.MediaFileStore
import retry.RetryInterceptor
import com.tortara.app.data.AppSettings
import app.tor.TokenAuthenticator
import app.tor.TokenRefreshPolicy
import app.tor.TorManager
import app.tor2.ProxiedClientProvider
import app.tor2.TorConnectionGuard
import app.tor2.TorDns
import app.tor2.TorProxySelector
import app.webrtc.CallSession
import app.webrtc.ConferenceManager
import app.webrtc.IceCandidateReceiver
import app.webrtc.SdpNegotiator

/** Switch-based provider that creates each binding of [ApplicationComponentImpl] by its id. */
class SwitchingProvider<T>(
  val singletonCImpl: ApplicationComponentImpl,
  val providerId: Int,
) : Provider<T> {
  /**
   * The `when` produces `Any`, and the cast to `T` is unchecked because `T` is erased. If an id is
   * paired with the wrong `T`, nothing fails here; a `ClassCastException` appears later, where the
   * caller uses the value as its expected type.
   */
  @Suppress("UNCHECKED_CAST")
  override fun `get`(): T {
    val prov = providerId
    // Each branch returns the finished object for one id from 0 to 69. Any other id reaches `else`
    // and throws an `AssertionError` carrying that id. Most branches construct a new object on
    // every call. Id 38 instead hands back another provider's value.
    return (when(prov) {
      // The lifecycle observer is given the live WebSocket client and the online-status manager.
      // Both are resolved eagerly, so building this observer also builds them.
      0 -> AppLifecycleObserver(singletonCImpl.webSocketClientProvider.get(),
          singletonCImpl.onlineStatusManagerProvider.get())
      // `WebSocketClient` is handed three distinct OkHttp clients (`ws`, `refresh` and `rdv`),
      // plus secure storage, the home server and the value from `chatSoundProvider`.
      1 -> WebSocketClient(singletonCImpl.wsOkHttpClientProvider.get(),
          singletonCImpl.secureKeyStorageProvider.get(), singletonCImpl.refreshOkHttpClientProvider.get(),
          singletonCImpl.chatSoundProvider.get(), singletonCImpl.homeServerProvider.get(),
          singletonCImpl.rdvOkHttpClientProvider.get())
      // Builds an OkHttp client for a long-lived connection. The read timeout is 0, which OkHttp
      // treats as no timeout, and pings every 30 s keep an idle socket checked.
      2 -> run {
        val torManager = singletonCImpl.torManagerProvider.get()
        val retryInterceptor = RetryInterceptor()
        val builder = OkHttpClient.Builder()
        val userAgentInterceptor = UserAgentInterceptor()
        val interceptors = builder.interceptors()
        // Application interceptors run in list order. The user-agent header is added before the
        // retry interceptor, and the Tor guard runs last, immediately before the network call.
        interceptors.add(userAgentInterceptor)
        interceptors.add(retryInterceptor)
        interceptors.add(TorConnectionGuard(torManager))
        val unit = TimeUnit.SECONDS
        // These timeouts are provisional. `connectTimeout` and `writeTimeout` are set again below,
        // and OkHttp keeps the last value, so the client ends with connect 60 s, read 0 (none) and
        // write 60 s.
        builder.connectTimeout(30L, unit)
        builder.readTimeout(0L, unit)
        builder.writeTimeout(30L, unit)
        builder.pingInterval(30L, unit)
        // Every client gets its own pinner from `CertificatePinnerFactory.create()`; the pinner is
        // never shared between builders.
        builder.certificatePinner(CertificatePinnerFactory.create())
        // Replacing OkHttp's default system DNS with `TorDns` and setting `TorProxySelector` ties
        // both name lookup and routing to the same `TorManager` instance.
        builder.dns(TorDns(torManager))
        builder.proxySelector(TorProxySelector(torManager))
        builder.connectTimeout(60L, unit)
        builder.writeTimeout(60L, unit)
        builder.build()
      }
      // `TorManager` needs secure key storage, so resolving Tor also resolves `SecureKeyStorage`.
      3 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        TorManager(context, singletonCImpl.secureKeyStorageProvider.get())
      }
      // Secure key storage depends only on the application context. Almost every other binding
      // pulls it in.
      4 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        SecureKeyStorage(context)
      }
      // The same chain as id 2, but with finite timeouts and no ping interval. After the overrides
      // below, it ends with connect 60 s, read 90 s and write 90 s.
      5 -> run {
        val torManager = singletonCImpl.torManagerProvider.get()
        val retryInterceptor = RetryInterceptor()
        val builder = OkHttpClient.Builder()
        val userAgentInterceptor = UserAgentInterceptor()
        val interceptors = builder.interceptors()
        interceptors.add(userAgentInterceptor)
        interceptors.add(retryInterceptor)
        interceptors.add(TorConnectionGuard(torManager))
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(30L, unit)
        builder.readTimeout(30L, unit)
        builder.writeTimeout(30L, unit)
        builder.certificatePinner(CertificatePinnerFactory.create())
        builder.dns(TorDns(torManager))
        builder.proxySelector(TorProxySelector(torManager))
        builder.connectTimeout(60L, unit)
        builder.readTimeout(90L, unit)
        builder.writeTimeout(90L, unit)
        builder.build()
      }
      // Settings are backed by a plain preferences store under their own file name, separate from
      // the other stores in this class.
      6 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        AppSettings(PlainPrefsKvStore(context, "typex_settings"))
      }
      7 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `HomeServer` takes the value from `callWrapperProvider` alongside the context.
        HomeServer(context, singletonCImpl.callWrapperProvider.get())
      }
      // `FederationRepository` gets the proxied-client provider rather than a ready-built OkHttp
      // client.
      8 -> FederationRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule),
          singletonCImpl.proxiedClientProvider.get())
      // `ProxiedClientProvider` depends only on `TorManager`.
      9 -> ProxiedClientProvider(singletonCImpl.torManagerProvider.get())
      // Unlike ids 2 and 5, this client has no `RetryInterceptor`. It keeps read at 0 (no timeout)
      // with 30 s pings, and connect and write are 60 s from the start.
      10 -> run {
        val torManager = singletonCImpl.torManagerProvider.get()
        val builder = OkHttpClient.Builder()
        val userAgentInterceptor = UserAgentInterceptor()
        val interceptors = builder.interceptors()
        interceptors.add(userAgentInterceptor)
        interceptors.add(TorConnectionGuard(torManager))
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(60L, unit)
        builder.readTimeout(0L, unit)
        builder.writeTimeout(60L, unit)
        builder.pingInterval(30L, unit)
        builder.certificatePinner(CertificatePinnerFactory.create())
        builder.dns(TorDns(torManager))
        val minutes = TimeUnit.MINUTES
        // `ConnectionPool(5, 1, MINUTES)` keeps at most 5 idle connections and evicts one after it
        // has been idle for 1 minute.
        builder.connectionPool(ConnectionPool(5, 1, minutes))
        // This client passes `true` as the second `TorProxySelector` argument, as id 22 does. Ids
        // 2, 5 and 17 use the one-argument form.
        builder.proxySelector(TorProxySelector(torManager, true))
        builder.build()
      }
      // The online-status manager combines the WebSocket client with the user DAO and the user
      // repository.
      11 -> OnlineStatusManager(singletonCImpl.webSocketClientProvider.get(),
          singletonCImpl.userDaoProvider.get(), singletonCImpl.userRepositoryProvider.get())
      12 -> {
        // The DAO comes from the database built in id 13. `checkNotNullFromProvides` throws a
        // `NullPointerException` if `userDao()` returns null.
        val db = singletonCImpl.databaseProvider.get()
        val dao = db.userDao()
        Preconditions.checkNotNullFromProvides(dao)
        dao
      }
      // Creates the encrypted database. It reuses the stored passphrase, or creates one on the
      // first run.
      13 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        val store: SecureKeyStoreCommon = singletonCImpl.secureKeyStorageProvider.get()
        // Creates and stores the database passphrase on first use
        val passphrase = store.getDatabasePassphrase() ?: run {
            val p = TypexDatabaseFactory.generatePassphrase()
            // The new passphrase is saved before the database is created, so the next run reads
            // this same value from the store instead of generating another one.
            store.saveDatabasePassphrase(p)
            p
        }
        // `checkNotNullFromProvides` on the next line turns a null result from `createEncrypted`
        // into a `NullPointerException` at this point.
        val database = TypexDatabaseFactory.createEncrypted(context, passphrase)
        Preconditions.checkNotNullFromProvides(database)
        database
      }
      // The user repository resolves its two APIs, the user DAO, storage, domain resolver,
      // peer-home registry and avatar reader eagerly, in this order.
      14 -> UserRepositoryImpl(singletonCImpl.userApiProvider.get(),
          singletonCImpl.anonDirectoryApiProvider.get(), singletonCImpl.userDaoProvider.get(),
          singletonCImpl.secureKeyStorageProvider.get(), singletonCImpl.domainResolverProvider.get(),
          singletonCImpl.peerHomeRegistryProvider.get(), singletonCImpl.avatarReaderProvider.get())
      // `UserApi` uses `ktorProvider`, as do `AuthApi` and `WebRtcApi`. The directory, rendezvous
      // and blob APIs use `anonKtorProvider` instead.
      15 -> UserApi(singletonCImpl.ktorProvider.get(),
          "https://messenger.example")
      16 -> run {
        val okHttp = singletonCImpl.apiOkHttpClientProvider.get()
        // Wraps the client from `apiOkHttpClientProvider` with the second argument 1; id 21 passes
        // 0 for the client from `anonOkHttpClientProvider`.
        ApiServiceFactory.create(ClientConfigurator(okHttp, 1))
      }
      // Builds the client that carries stored credentials. `HomeServerInterceptor` comes first, so
      // the interceptors after it see the request it produces.
      17 -> run {
        val secureStorage = singletonCImpl.secureKeyStorageProvider.get()
        val torManager = singletonCImpl.torManagerProvider.get()
        val tokenAuthenticator = singletonCImpl.tokenAuthenticatorProvider.get()
        val homeServer = singletonCImpl.homeServerProvider.get()
        val retryInterceptor = RetryInterceptor()
        val builder = OkHttpClient.Builder()
        val homeServerInterceptor = HomeServerInterceptor(homeServer)
        val interceptors = builder.interceptors()
        interceptors.add(homeServerInterceptor)
        interceptors.add(UserAgentInterceptor())
        interceptors.add(retryInterceptor)
        // `StorageTokenInterceptor` is placed after the retry interceptor, and the Tor guard is
        // added after it, so the guard still runs last.
        interceptors.add(StorageTokenInterceptor(secureStorage))
        // OkHttp invokes the authenticator when a response carries an authentication challenge.
        // The authenticator returns either a request to retry or null.
        builder.authenticator(tokenAuthenticator)
        interceptors.add(TorConnectionGuard(torManager))
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(30L, unit)
        builder.readTimeout(30L, unit)
        builder.writeTimeout(30L, unit)
        builder.certificatePinner(CertificatePinnerFactory.create())
        builder.dns(TorDns(torManager))
        builder.proxySelector(TorProxySelector(torManager))
        // These overrides leave the client with connect 60 s, read 90 s and write 90 s, the same
        // as id 5.
        builder.connectTimeout(60L, unit)
        builder.readTimeout(90L, unit)
        builder.writeTimeout(90L, unit)
        builder.build()
      }
      // `TokenAuthenticator` reaches the network through the client from
      // `refreshOkHttpClientProvider`, and it also reads `torSettingsProvider`.
      18 -> TokenAuthenticator(singletonCImpl.secureKeyStorageProvider.get(),
          singletonCImpl.refreshOkHttpClientProvider.get(), singletonCImpl.torSettingsProvider.get())
      // `TokenRefreshPolicy` has no dependencies, so every call returns a new instance.
      19 -> TokenRefreshPolicy()
      20 -> AnonDirectoryApi(singletonCImpl.anonKtorProvider.get(),
          "https://messenger.example")
      21 -> run {
        val okHttp = singletonCImpl.anonOkHttpClientProvider.get()
        ApiServiceFactory.create(ClientConfigurator(okHttp, 0))
      }
      // Like id 17, but with no `StorageTokenInterceptor` and no authenticator, so no stored
      // credentials are attached. Each timeout is set only once.
      22 -> run {
        val torManager = singletonCImpl.torManagerProvider.get()
        val homeServer = singletonCImpl.homeServerProvider.get()
        val retryInterceptor = RetryInterceptor()
        val builder = OkHttpClient.Builder()
        val homeServerInterceptor = HomeServerInterceptor(homeServer)
        val interceptors = builder.interceptors()
        interceptors.add(homeServerInterceptor)
        interceptors.add(UserAgentInterceptor())
        interceptors.add(retryInterceptor)
        interceptors.add(TorConnectionGuard(torManager))
        builder.certificatePinner(CertificatePinnerFactory.create())
        builder.dns(TorDns(torManager))
        val minutes = TimeUnit.MINUTES
        // `ConnectionPool(5, 2, MINUTES)` keeps at most 5 idle connections, each for up to 2
        // minutes, which is twice the keep-alive of id 10.
        builder.connectionPool(ConnectionPool(5, 2, minutes))
        builder.proxySelector(TorProxySelector(torManager, true))
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(60L, unit)
        builder.readTimeout(90L, unit)
        builder.writeTimeout(90L, unit)
        builder.build()
      }
      // `DomainResolver` combines the home server with the federation client.
      23 -> DomainResolver(singletonCImpl.homeServerProvider.get(),
          singletonCImpl.federationClientProvider.get())
      // `FederationClient` gets the proxied-client provider, the same dependency
      // `FederationRepository` uses.
      24 -> FederationClient(singletonCImpl.proxiedClientProvider.get())
      25 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `ServerPrefs` is backed by its own plain preferences file, separate from the settings
        // store in id 6.
        ServerPrefs(PlainPrefsKvStore(context, "typex_peer_home"))
      }
      26 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        AndroidAvatarReader(context)
      }
      // `FcmTokenRegistrar` depends only on secure storage.
      27 -> FcmTokenRegistrar(singletonCImpl.secureKeyStorageProvider.get())
      // The call repository resolves its ten dependencies eagerly, including the WebSocket client
      // and therefore that client's whole transport chain.
      28 -> run {
        val client = singletonCImpl.webSocketClientProvider.get()
        val encryption = singletonCImpl.messageEncryptionProvider.get()
        val storage = singletonCImpl.secureKeyStorageProvider.get()
        val userApi = singletonCImpl.userApiProvider.get()
        val anonDirectory = singletonCImpl.anonDirectoryApiProvider.get()
        val rendezvousApi = singletonCImpl.rendezvousApiProvider.get()
        val notificationHelper = singletonCImpl.notificationHelperProvider.get()
        val userDao = singletonCImpl.userDaoProvider.get()
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        val callSoundManager = singletonCImpl.callSoundManagerProvider.get()
        // The call history file sits directly in the app's internal files directory. Only its
        // absolute path is passed, so `CallRepositoryImpl` receives a string, not a `File`.
        val historyPath = File(context.filesDir, "call_history.json").absolutePath
        CallRepositoryImpl(client, encryption, storage, userApi, anonDirectory, rendezvousApi,
            notificationHelper, userDao, historyPath, callSoundManager)
      }
      // Encryption reads identity material from secure storage and session state from
      // `ratchetStoreProvider`.
      29 -> MessageEncryption(singletonCImpl.secureKeyStorageProvider.get(),
          singletonCImpl.ratchetStoreProvider.get())
      // The ratchet store needs only the context. Id 37 builds the same type the same way.
      30 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        RatchetStorageImpl(context)
      }
      // The rendezvous API uses the anonymous Ktor client.
      31 -> RendezvousApi(singletonCImpl.anonKtorProvider.get(),
          "https://messenger.example")
      32 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // The notification helper also reads the value from `chatSoundProvider`, as the WebSocket
        // client does.
        NotificationHelper(context, singletonCImpl.chatSoundProvider.get())
      }
      33 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `CallSoundManager` needs only the context.
        CallSoundManager(context)
      }
      34 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // The biometric manager is given secure storage, so it is built on the same key store as
        // everything else here.
        BiometricAuthManager(context, singletonCImpl.secureKeyStorageProvider.get())
      }
      35 -> run {
        val authApi = singletonCImpl.authApiProvider.get()
        val userApi = singletonCImpl.userApiProvider.get()
        val storage = singletonCImpl.secureKeyStorageProvider.get()
        val database = singletonCImpl.databaseProvider.get()
        val ratchetStorage = singletonCImpl.ratchetStorageProvider.get()
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `AuthSessionStore` is not taken from a provider; it is created here from the database
        // and the context each time this id is resolved.
        AuthRepositoryImpl(authApi, userApi, storage, ratchetStorage, AuthSessionStore(database, context))
      }
      // `AuthApi` uses the authenticated Ktor client.
      36 -> AuthApi(singletonCImpl.ktorProvider.get(),
          "https://messenger.example")
      37 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // Identical construction to id 30. This instance is separate, and `AuthRepositoryImpl` in
        // id 35 receives it through `ratchetStorageProvider`.
        RatchetStorageImpl(context)
      }
      // Returns the object from `stringResourcesProvider` unchanged instead of constructing one.
      38 -> singletonCImpl.stringResourcesProvider.get()
      39 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        StringResources(context)
      }
      // `KeyBackupManager` depends only on secure storage.
      40 -> KeyBackupManager(singletonCImpl.secureKeyStorageProvider.get())
      // The contact repository combines two DAOs with storage and the deleted-contacts store.
      41 -> ContactRepositoryImpl(singletonCImpl.contactDaoProvider.get(),
          singletonCImpl.userDaoProvider.get(), singletonCImpl.secureKeyStorageProvider.get(),
          singletonCImpl.deletedContactsStoreProvider.get())
      42 -> run {
        val db = singletonCImpl.databaseProvider.get()
        // `checkNotNullFromProvides` below throws if `contactDao()` returns null.
        val dao = db.contactDao()
        Preconditions.checkNotNullFromProvides(dao)
        dao
      }
      43 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        DeletedContactsStore(context)
      }
      44 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `CallSession` needs only the context. `SdpNegotiator` is built on top of the value from
        // `callSessionProvider`.
        CallSession(context)
      }
      45 -> SdpNegotiator(singletonCImpl.callSessionProvider.get())
      // `WebRtcApi` uses the authenticated Ktor client.
      46 -> WebRtcApi(singletonCImpl.ktorProvider.get(),
          "https://messenger.example")
      47 -> run {
        // Everything up to the lazy contact repository is resolved eagerly, in this order.
        val mlsManager = singletonCImpl.mlsManagerProvider.get()
        val groupDao = singletonCImpl.groupDaoProvider.get()
        val messageDao = singletonCImpl.messageDaoProvider.get()
        val chatDao = singletonCImpl.chatDaoProvider.get()
        val encryption = singletonCImpl.messageEncryptionProvider.get()
        val rendezvousApi = singletonCImpl.rendezvousApiProvider.get()
        val userApi = singletonCImpl.userApiProvider.get()
        val anonDirectory = singletonCImpl.anonDirectoryApiProvider.get()
        // Contact repository and lifecycle observer are resolved lazily
        val contactProvider = singletonCImpl.contactRepositoryProvider
        // An existing DoubleCheck is reused as it is, and any other provider is wrapped once. This
        // branch never calls get() on contactRepositoryProvider or lifecycleObserverProvider; the
        // group repository receives deferred getters instead. DoubleCheck.lazy throws a
        // NullPointerException if either field is still null when this runs.
        val lazyContactRepository = DoubleCheck.lazy<ContactRepositoryImpl>(contactProvider)
        val storage = singletonCImpl.secureKeyStorageProvider.get()
        val blobApi = singletonCImpl.blobApiProvider.get()
        val notificationHelper = singletonCImpl.notificationHelperProvider.get()
        val observerProvider = singletonCImpl.lifecycleObserverProvider
        // Same wrapping as the contact repository above. The observer is built only when the group
        // repository first asks for it.
        val lazyLifecycleObserver = DoubleCheck.lazy<AppLifecycleObserver>(observerProvider)
        val conferenceMedia = singletonCImpl.iceCandidateReceiverProvider.get()
        val webRtcApi = singletonCImpl.webRtcApiProvider.get()
        val amfManager = singletonCImpl.amfManagerProvider.get()
        // Both deferred values are wrapped in `ProviderValueGetter`, with the indices 1 and 2. Id
        // 57 uses index 0 for its group repository.
        val contactRepository = ProviderValueGetter(lazyContactRepository, 1)
        val lifecycleObserver = ProviderValueGetter(lazyLifecycleObserver, 2)
        GroupRepositoryImpl(mlsManager, groupDao, messageDao, chatDao, encryption, rendezvousApi, userApi,
            anonDirectory, contactRepository, storage, blobApi, notificationHelper, lifecycleObserver,
            conferenceMedia, webRtcApi, amfManager)
      }
      // `MlsManager` depends only on secure storage.
      48 -> MlsManager(singletonCImpl.secureKeyStorageProvider.get())
      49 -> {
        val db = singletonCImpl.databaseProvider.get()
        // The group DAO comes from the shared database and is null-checked the same way as the
        // other DAOs.
        val dao = db.groupDao()
        Preconditions.checkNotNullFromProvides(dao)
        dao
      }
      50 -> {
        val db = singletonCImpl.databaseProvider.get()
        // The message DAO comes from the shared database, with the same null check.
        val dao = db.messageDao()
        Preconditions.checkNotNullFromProvides(dao)
        dao
      }
      51 -> {
        val db = singletonCImpl.databaseProvider.get()
        // The chat DAO comes from the shared database, with the same null check.
        val dao = db.chatDao()
        Preconditions.checkNotNullFromProvides(dao)
        dao
      }
      // `BlobApi` uses the anonymous Ktor client.
      52 -> BlobApi(singletonCImpl.anonKtorProvider.get(),
          "https://messenger.example")
      // `IceCandidateReceiver` is built from the value of `chatRoomProvider`.
      53 -> IceCandidateReceiver(singletonCImpl.chatRoomProvider.get())
      54 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // `ConferenceManager` needs only the context.
        ConferenceManager(context)
      }
      // `AmfManager` depends only on secure storage.
      55 -> AmfManager(singletonCImpl.secureKeyStorageProvider.get())
      // The chat repository takes the chat, contact and user DAOs together with storage and the
      // deleted-contacts store.
      56 -> ChatRepositoryImpl(singletonCImpl.chatDaoProvider.get(),
          singletonCImpl.contactDaoProvider.get(), singletonCImpl.userDaoProvider.get(),
          singletonCImpl.secureKeyStorageProvider.get(), singletonCImpl.deletedContactsStoreProvider.get())
      // The message repository resolves most dependencies eagerly. The group repository is the
      // exception; it is deferred.
      57 -> run {
        val messageDao = singletonCImpl.messageDaoProvider.get()
        val chatDao = singletonCImpl.chatDaoProvider.get()
        val contactDao = singletonCImpl.contactDaoProvider.get()
        val client = singletonCImpl.webSocketClientProvider.get()
        val encryption = singletonCImpl.messageEncryptionProvider.get()
        val storage = singletonCImpl.secureKeyStorageProvider.get()
        val userApi = singletonCImpl.userApiProvider.get()
        val anonDirectory = singletonCImpl.anonDirectoryApiProvider.get()
        val rendezvousApi = singletonCImpl.rendezvousApiProvider.get()
        val notificationHelper = singletonCImpl.notificationHelperProvider.get()
        // The value passed as the repository's settings argument comes from `chatSoundProvider`.
        val appSettings = singletonCImpl.chatSoundProvider.get()
        val deletedContacts = singletonCImpl.deletedContactsStoreProvider.get()
        val deletedMessages = singletonCImpl.deletedMessagesStoreProvider.get()
        val userDao = singletonCImpl.userDaoProvider.get()
        // Group repository is resolved lazily
        val groupProvider = singletonCImpl.groupRepositoryProvider
        // `DoubleCheck.lazy` returns an object that calls `get()` on `groupRepositoryProvider` at
        // most once, on first use. The group repository is therefore not built while the message
        // repository is being constructed.
        val lazyGroupRepository = DoubleCheck.lazy<GroupRepositoryImpl>(groupProvider)
        val peerHomeRegistry = singletonCImpl.peerHomeRegistryProvider.get()
        val federationRouting = singletonCImpl.domainResolverProvider.get()
        val blobApi = singletonCImpl.blobApiProvider.get()
        val previews = singletonCImpl.mediaPreviewStringsProvider.get()
        val mediaPurger = singletonCImpl.mediaCachePurgerProvider.get()
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        val groupRepository = ProviderValueGetter(lazyGroupRepository, 0)
        // The chat-timers store is a new plain preferences store, created on each resolution of
        // this id and not shared through a provider.
        val chatTimers = PlainPrefsKvStore(context, "typex_chat_timers")
        MessageRepositoryImpl(messageDao, chatDao, contactDao, client, encryption, storage, userApi,
            anonDirectory, rendezvousApi, notificationHelper, appSettings, deletedContacts, deletedMessages,
            userDao, groupRepository, peerHomeRegistry, federationRouting, blobApi, chatTimers, previews,
            mediaPurger)
      }
      58 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        DeletedMessagesStore(context)
      }
      59 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        AndroidMediaPreviewStrings(context)
      }
      60 -> AndroidMediaCachePurger(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule))
      61 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        MediaFileStore(context)
      }
      62 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        AudioPlayerImpl(context)
      }
      63 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        ImageDownscaler(context)
      }
      64 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        MediaTools(context)
      }
      // Unlike id 47, this id calls `get()` directly on the contact, chat and message repository
      // providers. Building the request manager therefore builds all three repositories, and with
      // them the message repository's dependency chain.
      65 -> ContactRequestManager(singletonCImpl.webSocketClientProvider.get(),
          singletonCImpl.userApiProvider.get(), singletonCImpl.notificationHelperProvider.get(),
          singletonCImpl.outgoingRequestsStoreProvider.get(), singletonCImpl.contactRepositoryProvider.get(),
          singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.secureKeyStorageProvider.get(),
          singletonCImpl.messageRepositoryProvider.get())
      66 -> {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        OutgoingRequestsStore(context)
      }
      // `KeyRestoreManager` combines the user API with secure storage.
      67 -> KeyRestoreManager(singletonCImpl.userApiProvider.get(),
          singletonCImpl.secureKeyStorageProvider.get())
      68 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        val ktor = singletonCImpl.ktorProvider.get()
        val anonKtor = singletonCImpl.anonKtorProvider.get()
        val storage = singletonCImpl.secureKeyStorageProvider.get()
        // The license client receives both Ktor clients, the anonymous one first.
        val apiClient = LicenseApiClient(anonKtor, ktor)
        // License data lives in its own secure key-value store rather than in the plain
        // preferences stores used elsewhere.
        val store = AndroidSecureKvStore(context, "typex_license")
        // The device binding: hex SHA-256 of the label and the device's X25519 private key, "" without a key.
        val signedDeviceId = {
            val key = storage.x25519PrivateKey
            if (key == null || key.isEmpty()) ""
            else HashUtils.generateFingerprint("messenger-lic-bind-v1".encodeToByteArray() + key)
        }
        LicenseManager(apiClient, store, signedDeviceId)
      }
      69 -> run {
        val context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule)
        // The billing manager resolves the license manager eagerly, so building billing also
        // builds the license client and its store.
        val licenseManager = singletonCImpl.licenseManagerProvider.get()
        BillingManager(context, licenseManager)
      }
      else -> throw AssertionError(prov)
    }) as T
  }
}
