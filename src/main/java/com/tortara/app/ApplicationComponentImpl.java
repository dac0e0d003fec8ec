package com.tortara.app;

import android.app.Service;


import app.billing.BillingManager;
import app.federation.DomainResolver;
import app.federation.FederationClient;
import app.federation.FederationRepository;
import app.federation.HomeServer;
import app.federation.ServerPrefs;
import app.lifecycle.AppLifecycleObserver;
import app.media.ImageDownscaler;
import app.media.MediaTools;
import app.media.StringProvider;
import app.media.StringResources;
import app.tor.TokenAuthenticator;
import app.tor.TokenRefreshPolicy;
import app.tor.TorManager;
import app.tor2.ProxiedClientProvider;
import app.webrtc.CallSession;
import app.webrtc.ConferenceManager;
import app.webrtc.IceCandidateReceiver;
import app.webrtc.SdpNegotiator;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.KeyBackupManager;
import com.tortara.app.crypto.KeyRestoreManager;
import com.tortara.app.crypto.MessageEncryption;
import com.tortara.app.crypto.RatchetStorageImpl;
import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.crypto.amf.AmfManager;
import com.tortara.app.crypto.mls.MlsManager;
import com.tortara.app.data.AppSettings;
import com.tortara.app.data.ContactRequestManager;
import com.tortara.app.data.DeletedContactsStore;
import com.tortara.app.data.DeletedMessagesStore;
import com.tortara.app.data.OnlineStatusManager;
import com.tortara.app.data.OutgoingRequestsStore;
import com.tortara.app.data.local.TypexDatabase;
import com.tortara.app.data.local.dao.ChatDao;
import com.tortara.app.data.local.dao.ContactDao;
import com.tortara.app.data.local.dao.GroupDao;
import com.tortara.app.data.local.dao.MessageDao;
import com.tortara.app.data.local.dao.UserDao;
import com.tortara.app.data.remote.api.AnonDirectoryApi;
import com.tortara.app.data.remote.api.AuthApi;
import com.tortara.app.data.remote.api.BlobApi;
import com.tortara.app.data.remote.api.RendezvousApi;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.remote.api.WebRtcApi;
import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.data.repository.AndroidAvatarReader;
import com.tortara.app.data.repository.AuthRepositoryImpl;
import com.tortara.app.data.repository.CallRepositoryImpl;
import com.tortara.app.data.repository.ChatRepositoryImpl;
import com.tortara.app.data.repository.ContactRepositoryImpl;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.data.repository.MessageRepositoryImpl;
import com.tortara.app.data.repository.UserRepositoryImpl;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.licensing.LicenseManager;
import com.tortara.app.service.AndroidMediaCachePurger;
import com.tortara.app.service.AndroidMediaPreviewStrings;
import com.tortara.app.service.CallActionReceiver;
import com.tortara.app.service.CallActionReceiver_MembersInjector;
import com.tortara.app.service.CallSoundManager;
import com.tortara.app.service.FcmTokenRegistrar;
import com.tortara.app.service.NotificationHelper;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

import java.util.Collections;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Application-wide component. Every provider is created once in the constructor and exposed as a
 * public field. The service, view-model and receiver injection code reads these fields directly.
 */
public final class ApplicationComponentImpl extends SingletonComponentEntry {
    /**
     * Handed to the component builders in place of this. As a field initializer it is set before
     * the constructor body runs.
     */
    public final ApplicationComponentImpl selfComponent = this;

    public final ApplicationContextModule contextModule;

    /**
     * A field's type parameter is not checked against its binding id: a field paired with the
     * wrong id only shows up as a ClassCastException where its value is used.
     */
    public final Provider<SecureKeyStorage> secureKeyStorageProvider;

    public final Provider<TorManager> torManagerProvider;

    public final Provider<OkHttpClient> wsOkHttpClientProvider;

    public final Provider<OkHttpClient> refreshOkHttpClientProvider;

    public final Provider<AppSettings> chatSoundProvider;

    public final Provider<ProxiedClientProvider> proxiedClientProvider;

    public final Provider<FederationRepository> callWrapperProvider;

    public final Provider<HomeServer> homeServerProvider;

    public final Provider<OkHttpClient> rdvOkHttpClientProvider;

    public final Provider<WebSocketClient> webSocketClientProvider;

    public final Provider<TypexDatabase> databaseProvider;

    public final Provider<UserDao> userDaoProvider;

    public final Provider<TokenRefreshPolicy> torSettingsProvider;

    public final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    public final Provider<OkHttpClient> apiOkHttpClientProvider;

    public final Provider<HttpClient> ktorProvider;

    public final Provider<UserApi> userApiProvider;

    public final Provider<OkHttpClient> anonOkHttpClientProvider;

    public final Provider<HttpClient> anonKtorProvider;

    public final Provider<AnonDirectoryApi> anonDirectoryApiProvider;

    public final Provider<FederationClient> federationClientProvider;

    public final Provider<DomainResolver> domainResolverProvider;

    public final Provider<ServerPrefs> peerHomeRegistryProvider;

    public final Provider<AndroidAvatarReader> avatarReaderProvider;

    public final Provider<UserRepositoryImpl> userRepositoryProvider;

    public final Provider<OnlineStatusManager> onlineStatusManagerProvider;

    public final Provider<AppLifecycleObserver> lifecycleObserverProvider;

    public final Provider<FcmTokenRegistrar> fcmTokenRegistrarProvider;

    public final Provider<RatchetStorageImpl> ratchetStoreProvider;

    public final Provider<MessageEncryption> messageEncryptionProvider;

    public final Provider<RendezvousApi> rendezvousApiProvider;

    public final Provider<NotificationHelper> notificationHelperProvider;

    public final Provider<CallSoundManager> callSoundManagerProvider;

    public final Provider<CallRepositoryImpl> callRepositoryProvider;

    public final Provider<BiometricAuthManager> biometricAuthManagerProvider;

    public final Provider<AuthApi> authApiProvider;

    public final Provider<RatchetStorageImpl> ratchetStorageProvider;

    public final Provider<AuthRepositoryImpl> authRepositoryProvider;

    public final Provider<StringResources> stringResourcesProvider;

    public final Provider<StringProvider> sessionManagerProvider;

    public final Provider<KeyBackupManager> keyBackupManagerProvider;

    public final Provider<ContactDao> contactDaoProvider;

    public final Provider<DeletedContactsStore> deletedContactsStoreProvider;

    public final Provider<ContactRepositoryImpl> contactRepositoryProvider;

    public final Provider<CallSession> callSessionProvider;

    public final Provider<SdpNegotiator> callMediaEngineProvider;

    public final Provider<WebRtcApi> webRtcApiProvider;

    public final Provider<MlsManager> mlsManagerProvider;

    public final Provider<GroupDao> groupDaoProvider;

    public final Provider<MessageDao> messageDaoProvider;

    public final Provider<ChatDao> chatDaoProvider;

    public final Provider<BlobApi> blobApiProvider;

    public final Provider<ConferenceManager> chatRoomProvider;

    public final Provider<IceCandidateReceiver> iceCandidateReceiverProvider;

    public final Provider<AmfManager> amfManagerProvider;

    public final Provider<GroupRepositoryImpl> groupRepositoryProvider;

    public final Provider<ChatRepositoryImpl> chatRepositoryProvider;

    public final Provider<DeletedMessagesStore> deletedMessagesStoreProvider;

    public final Provider<AndroidMediaPreviewStrings> mediaPreviewStringsProvider;

    public final Provider<AndroidMediaCachePurger> mediaCachePurgerProvider;

    public final Provider<MessageRepositoryImpl> messageRepositoryProvider;

    public final Provider chatKeyProvider;

    public final Provider chatSessionProvider;

    public final Provider<ImageDownscaler> mediaManagerProvider;

    public final Provider<MediaTools> messageDispatcherProvider;

    public final Provider<OutgoingRequestsStore> outgoingRequestsStoreProvider;

    public final Provider<ContactRequestManager> contactRequestManagerProvider;

    public final Provider<KeyRestoreManager> keyRestoreManagerProvider;

    public final Provider<LicenseManager> licenseManagerProvider;

    public final Provider<BillingManager> provideBillingManagerProvider;

    public ApplicationComponentImpl(ApplicationContextModule contextModuleParam) {
        // Nothing may call get() on a provider before this constructor finishes, because fields
        // assigned further down would still be null. Ids 0 to 69 each appear exactly once below.
        this.contextModule = contextModuleParam;

        // The number passed with each provider is the binding id that SwitchingProvider builds.
        this.secureKeyStorageProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 4));
        this.torManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 3));
        this.wsOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 2));
        this.refreshOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 5));
        this.chatSoundProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 6));
        this.proxiedClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 9));
        this.callWrapperProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 8));
        this.homeServerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 7));
        this.rdvOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 10));
        // This is id 1 although it is assigned tenth. The id, not the assignment order, decides
        // what a field yields.
        this.webSocketClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 1));
        this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 13));
        this.userDaoProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 12));
        this.torSettingsProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 19));
        this.tokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 18));
        this.apiOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 17));
        this.ktorProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 16));
        this.userApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 15));
        this.anonOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 22));
        this.anonKtorProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 21));
        this.anonDirectoryApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 20));
        this.federationClientProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 24));
        this.domainResolverProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 23));
        this.peerHomeRegistryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 25));
        this.avatarReaderProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 26));
        this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 14));
        this.onlineStatusManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 11));
        this.lifecycleObserverProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 0));
        this.fcmTokenRegistrarProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 27));
        this.ratchetStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 30));
        this.messageEncryptionProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 29));
        this.rendezvousApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 31));
        this.notificationHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 32));
        this.callSoundManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 33));
        this.callRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 28));
        this.biometricAuthManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 34));
        this.authApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 36));
        this.ratchetStorageProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 37));
        this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 35));
        this.stringResourcesProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 39));
        this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 38));
        this.keyBackupManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 40));
        this.contactDaoProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 42));
        this.deletedContactsStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 43));
        this.contactRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 41));
        this.callSessionProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 44));
        this.callMediaEngineProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 45));
        this.webRtcApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 46));
        this.mlsManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 48));
        this.groupDaoProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 49));
        this.messageDaoProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 50));
        this.chatDaoProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 51));
        this.blobApiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 52));
        this.chatRoomProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 54));
        this.iceCandidateReceiverProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 53));
        this.amfManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 55));
        // Id 47 sits among ids 51 to 56 here. ViewModelSwitchingProvider casts its result to
        // GroupRepositoryImpl, so this binding must yield that class.
        this.groupRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 47));
        this.chatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 56));
        this.deletedMessagesStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 58));
        this.mediaPreviewStringsProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 59));
        this.mediaCachePurgerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 60));
        this.messageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 57));
        this.chatKeyProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 61));
        this.chatSessionProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 62));
        this.mediaManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 63));
        this.messageDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 64));
        this.outgoingRequestsStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 66));
        this.contactRequestManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 65));
        this.keyRestoreManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 67));
        this.licenseManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 68));
        this.provideBillingManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 69));
    }

    /**
     * An empty set contributes no value, so Hilt keeps its default fragment context behaviour.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.<Boolean>emptySet();
    }

    @Override
    public void injectCallActionReceiver(CallActionReceiver receiver) {
        // This is the same callRepositoryProvider that ServiceComponentImpl uses for CallService,
        // so the receiver and the service draw on one binding.
        CallActionReceiver_MembersInjector.injectCallRepository(receiver, (CallRepository) callRepositoryProvider.get());
    }

    @Override
    public WebSocketClient webSocketClient() {
        // Entry-point accessors call get() on every invocation rather than caching. Whether
        // callers share an instance is decided by the provider.
        return (WebSocketClient) webSocketClientProvider.get();
    }

    @Override
    public FcmTokenRegistrar registrar() {
        return (FcmTokenRegistrar) fcmTokenRegistrarProvider.get();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // ActivityRetainedCBuilder comes with the activity component (MainActivity's side).
        throw new UnsupportedOperationException("activity-retained component not in this build");
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceCBuilder(selfComponent);
    }

    /** Builds the service component; the service itself is only checked, as no binding reads it. */
    static final class ServiceCBuilder implements ServiceComponentBuilder {
        private final ApplicationComponentImpl applicationComponent;

        private Service service;

        ServiceCBuilder(ApplicationComponentImpl applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public ServiceCBuilder service(Service service) {
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public ServiceComponent build() {
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceComponentImpl(applicationComponent);
        }
    }
}
