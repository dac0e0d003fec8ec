/*
 * Injects CallService, NetworkService and TorService by pulling each member from the application
 * component's cached providers. It holds no providers of its own, so every service receives
 * instances shared with the rest of the app; for example, NetworkService and TorService get the
 * same WebSocketClient.
 */
package com.tortara.app;

import okhttp3.OkHttpClient;
import app.tor.TorManager;

import com.tortara.app.data.remote.websocket.WebSocketClient;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.service.CallService;
import com.tortara.app.service.CallService_GeneratedInjector;
import com.tortara.app.service.CallService_MembersInjector;
import com.tortara.app.service.NetworkService;
import com.tortara.app.service.NetworkService_GeneratedInjector;
import com.tortara.app.service.NetworkService_MembersInjector;
import com.tortara.app.service.TorService;
import com.tortara.app.service.TorService_GeneratedInjector;
import com.tortara.app.service.TorService_MembersInjector;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ServiceComponentImpl implements CallService_GeneratedInjector, NetworkService_GeneratedInjector, TorService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    public final ApplicationComponentImpl applicationComponent;

    /**
     * Created by ServiceCBuilder.build() with that builder's application component.
     */
    public ServiceComponentImpl(ApplicationComponentImpl applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    @Override
    public void injectCallService(CallService service) {
        // Casts the CallRepositoryImpl to the CallRepository interface that the injector expects.
        CallService_MembersInjector.injectCallRepository(service, (CallRepository) applicationComponent.callRepositoryProvider.get());
    }

    @Override
    public void injectNetworkService(NetworkService service) {
        // The provider is read at injection time, so the first service injected may trigger
        // construction of the client, and every later one receives the cached instance.
        NetworkService_MembersInjector.injectWebSocketClient(service, (WebSocketClient) applicationComponent.webSocketClientProvider.get());
        NetworkService_MembersInjector.injectMessageRepository(service, (MessageRepository) applicationComponent.messageRepositoryProvider.get());
    }

    @Override
    public void injectTorService(TorService service) {
        TorService_MembersInjector.injectTorManager(service, (TorManager) applicationComponent.torManagerProvider.get());
        TorService_MembersInjector.injectWebSocketClient(service, (WebSocketClient) applicationComponent.webSocketClientProvider.get());
        // Three OkHttpClient members come from three separate providers: api, ws and refresh.
        // Because the fields share a type, swapping two of them still compiles but hands the
        // service the wrong client.
        TorService_MembersInjector.injectApiOkHttp(service, (OkHttpClient) applicationComponent.apiOkHttpClientProvider.get());
        TorService_MembersInjector.injectWsOkHttp(service, (OkHttpClient) applicationComponent.wsOkHttpClientProvider.get());
        TorService_MembersInjector.injectRefreshOkHttp(service, (OkHttpClient) applicationComponent.refreshOkHttpClientProvider.get());
    }
}
