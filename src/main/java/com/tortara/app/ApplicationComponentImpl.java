package com.tortara.app;

import androidx.fragment.app.x_2;

import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.service.CallActionReceiver;
import com.tortara.app.service.CallActionReceiver_MembersInjector;
import com.tortara.app.service.FcmTokenRegistrar;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import java.util.Collections;
import java.util.Set;

/**
 * Application-wide component. Every provider is created once in the constructor and exposed as a
 * public field. The service, view-model and receiver injection code reads these fields directly.
 */
public final class ApplicationComponentImpl extends CallControlButton {
    /**
     * Handed to the component builders in place of this. As a field initializer it is set before
     * the constructor body runs.
     */
    public final ApplicationComponentImpl selfComponent = this;

    public final ApplicationContextModule contextModule;

    /**
     * All providers share the c4.c_2 type, so callers cast the result of get(). A field paired
     * with the wrong binding id only shows up as a ClassCastException at that cast.
     */
    public final c4.c_2 secureKeyStorageProvider;

    public final c4.c_2 torManagerProvider;

    public final c4.c_2 wsOkHttpClientProvider;

    public final c4.c_2 refreshOkHttpClientProvider;

    public final c4.c_2 chatSoundProvider;

    public final c4.c_2 encryptionProvider;

    public final c4.c_2 callWrapperProvider;

    public final c4.c_2 binding7Provider;

    public final c4.c_2 messageSenderProvider;

    public final c4.c_2 webSocketClientProvider;

    public final c4.c_2 databaseProvider;

    public final c4.c_2 authTokenProvider;

    public final c4.c_2 torSettingsProvider;

    public final c4.c_2 ecdhCryptoProvider;

    public final c4.c_2 apiOkHttpClientProvider;

    public final c4.c_2 networkMonitorProvider;

    public final c4.c_2 userApiProvider;

    public final c4.c_2 binding22Provider;

    public final c4.c_2 webRtcCryptoProvider;

    public final c4.c_2 mediaRtcClientProvider;

    public final c4.c_2 networkIngressProvider;

    public final c4.c_2 satsRepositoryProvider;

    public final c4.c_2 contactCacheRepositoryProvider;

    public final c4.c_2 watercoolerRepositoryProvider;

    public final c4.c_2 userRepositoryProvider;

    public final c4.c_2 provideFcmProvider;

    public final c4.c_2 binding0Provider;

    public final c4.c_2 fcmTokenRegistrarProvider;

    public final c4.c_2 callTaskQueueProvider;

    public final c4.c_2 pushGatewayProvider;

    public final c4.c_2 binding31Provider;

    public final c4.c_2 notificationHelperProvider;

    public final c4.c_2 callSoundManagerProvider;

    public final c4.c_2 callRepositoryProvider;

    public final c4.c_2 biometricAuthManagerProvider;

    public final c4.c_2 binding36Provider;

    public final c4.c_2 ratchetStorageProvider;

    public final c4.c_2 authRepositoryProvider;

    public final c4.c_2 binding39Provider;

    public final c4.c_2 sessionManagerProvider;

    public final c4.c_2 keyBackupManagerProvider;

    public final c4.c_2 binding42Provider;

    public final c4.c_2 binding43Provider;

    public final c4.c_2 contactRepositoryProvider;

    public final c4.c_2 callSessionProvider;

    public final c4.c_2 callMediaEngineProvider;

    public final c4.c_2 webRtcApiProvider;

    public final c4.c_2 binding48Provider;

    public final c4.c_2 binding49Provider;

    public final c4.c_2 binding50Provider;

    public final c4.c_2 binding51Provider;

    public final c4.c_2 binding52Provider;

    public final c4.c_2 chatRoomProvider;

    public final c4.c_2 binding53Provider;

    public final c4.c_2 binding55Provider;

    public final c4.c_2 groupRepositoryProvider;

    public final c4.c_2 chatRepositoryProvider;

    public final c4.c_2 binding58Provider;

    public final c4.c_2 binding59Provider;

    public final c4.c_2 binding60Provider;

    public final c4.c_2 messageRepositoryProvider;

    public final c4.c_2 chatKeyProvider;

    public final c4.c_2 chatSessionProvider;

    public final c4.c_2 mediaManagerProvider;

    public final c4.c_2 messageDispatcherProvider;

    public final c4.c_2 outgoingRequestsStoreProvider;

    public final c4.c_2 contactRequestManagerProvider;

    public final c4.c_2 keyRestoreManagerProvider;

    public final c4.c_2 licenseManagerProvider;

    public final c4.c_2 provideBillingManagerProvider;

    public ApplicationComponentImpl(ApplicationContextModule contextModuleParam) {
        // Nothing may call get() on a provider before this constructor finishes, because fields
        // assigned further down would still be null. Ids 0 to 69 each appear exactly once below.
        this.contextModule = contextModuleParam;

        // The number passed with each provider is the binding id that SwitchingProvider builds.
        this.secureKeyStorageProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 4);
        this.torManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 3);
        this.wsOkHttpClientProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 2);
        this.refreshOkHttpClientProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 5);
        this.chatSoundProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 6);
        this.encryptionProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 9);
        this.callWrapperProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 8);
        this.binding7Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 7);
        this.messageSenderProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 10);
        // This is id 1 although it is assigned tenth. The id, not the assignment order, decides
        // what a field yields.
        this.webSocketClientProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 1);
        this.databaseProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 13);
        this.authTokenProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 12);
        this.torSettingsProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 19);
        this.ecdhCryptoProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 18);
        this.apiOkHttpClientProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 17);
        this.networkMonitorProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 16);
        this.userApiProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 15);
        this.binding22Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 22);
        this.webRtcCryptoProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 21);
        this.mediaRtcClientProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 20);
        this.networkIngressProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 24);
        this.satsRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 23);
        this.contactCacheRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 25);
        this.watercoolerRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 26);
        this.userRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 14);
        // From here to binding50Provider each binding wraps a SwitchingProvider through c4.a_2.a
        // instead of the a_2.m form used above and below. Keep a binding in its own group when
        // renumbering.
        this.provideFcmProvider = c4.a_2.a(new SwitchingProvider(this, 11));
        this.binding0Provider = c4.a_2.a(new SwitchingProvider(this, 0));
        this.fcmTokenRegistrarProvider = c4.a_2.a(new SwitchingProvider(this, 27));
        this.callTaskQueueProvider = c4.a_2.a(new SwitchingProvider(this, 30));
        this.pushGatewayProvider = c4.a_2.a(new SwitchingProvider(this, 29));
        this.binding31Provider = c4.a_2.a(new SwitchingProvider(this, 31));
        this.notificationHelperProvider = c4.a_2.a(new SwitchingProvider(this, 32));
        this.callSoundManagerProvider = c4.a_2.a(new SwitchingProvider(this, 33));
        this.callRepositoryProvider = c4.a_2.a(new SwitchingProvider(this, 28));
        this.biometricAuthManagerProvider = c4.a_2.a(new SwitchingProvider(this, 34));
        this.binding36Provider = c4.a_2.a(new SwitchingProvider(this, 36));
        this.ratchetStorageProvider = c4.a_2.a(new SwitchingProvider(this, 37));
        this.authRepositoryProvider = c4.a_2.a(new SwitchingProvider(this, 35));
        this.binding39Provider = c4.a_2.a(new SwitchingProvider(this, 39));
        this.sessionManagerProvider = c4.a_2.a(new SwitchingProvider(this, 38));
        this.keyBackupManagerProvider = c4.a_2.a(new SwitchingProvider(this, 40));
        this.binding42Provider = c4.a_2.a(new SwitchingProvider(this, 42));
        this.binding43Provider = c4.a_2.a(new SwitchingProvider(this, 43));
        this.contactRepositoryProvider = c4.a_2.a(new SwitchingProvider(this, 41));
        this.callSessionProvider = c4.a_2.a(new SwitchingProvider(this, 44));
        this.callMediaEngineProvider = c4.a_2.a(new SwitchingProvider(this, 45));
        this.webRtcApiProvider = c4.a_2.a(new SwitchingProvider(this, 46));
        this.binding48Provider = c4.a_2.a(new SwitchingProvider(this, 48));
        this.binding49Provider = c4.a_2.a(new SwitchingProvider(this, 49));
        this.binding50Provider = c4.a_2.a(new SwitchingProvider(this, 50));
        this.binding51Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 51);
        this.binding52Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 52);
        this.chatRoomProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 54);
        this.binding53Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 53);
        this.binding55Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 55);
        // Id 47 sits among ids 51 to 56 here. ViewModelSwitchingProvider casts its result to
        // GroupRepositoryImpl, so this binding must yield that class.
        this.groupRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 47);
        this.chatRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 56);
        this.binding58Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 58);
        this.binding59Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 59);
        this.binding60Provider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 60);
        this.messageRepositoryProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 57);
        this.chatKeyProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 61);
        this.chatSessionProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 62);
        this.mediaManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 63);
        this.messageDispatcherProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 64);
        this.outgoingRequestsStoreProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 66);
        this.contactRequestManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 65);
        this.keyRestoreManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 67);
        this.licenseManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 68);
        this.provideBillingManagerProvider = androidx.compose.foundation.text.input.internal.selection.a_2.m(this, 69);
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
        // This differs from serviceComponentBuilder only in the int passed. Keep 4 here and 5
        // below with their methods.
        return new x_2(selfComponent, 4);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new x_2(selfComponent, 5);
    }
}
