package com.tortara.app.service;

import app.tor.TorManager;

import http.HttpClient;

import inject.MembersInjector;

import provider.DependencyProvider;

import com.tortara.app.data.remote.websocket.WebSocketClient;

import javax.inject.Named;

public final class TorService_MembersInjector implements MembersInjector {
    private final DependencyProvider torManagerProvider;

    private final DependencyProvider webSocketClientProvider;

    private final DependencyProvider apiOkHttpProvider;

    private final DependencyProvider wsOkHttpProvider;

    private final DependencyProvider refreshOkHttpProvider;

    @Override
  public void injectMembers(Object instance) {
        injectMembers((TorService) instance);
  }

  /**
   * Order: Tor manager, WebSocket client, then the api, websocket and refresh clients. Each
   * provider is called exactly once per injection.
   */
  public void injectMembers(TorService instance) {
        injectTorManager(instance, (TorManager) torManagerProvider.get());
    injectWebSocketClient(instance, (WebSocketClient) webSocketClientProvider.get());
    injectApiOkHttp(instance, (HttpClient) apiOkHttpProvider.get());
    injectWsOkHttp(instance, (HttpClient) wsOkHttpProvider.get());
    injectRefreshOkHttp(instance, (HttpClient) refreshOkHttpProvider.get());
  }

  private TorService_MembersInjector(DependencyProvider torManagerProvider,
      DependencyProvider webSocketClientProvider, DependencyProvider apiOkHttpProvider,
      DependencyProvider wsOkHttpProvider, DependencyProvider refreshOkHttpProvider) {
        this.torManagerProvider = torManagerProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.apiOkHttpProvider = apiOkHttpProvider;
    this.wsOkHttpProvider = wsOkHttpProvider;
    this.refreshOkHttpProvider = refreshOkHttpProvider;}

  public static MembersInjector create(DependencyProvider torManagerProvider,
      DependencyProvider webSocketClientProvider, DependencyProvider apiOkHttpProvider,
      DependencyProvider wsOkHttpProvider, DependencyProvider refreshOkHttpProvider) {
        return new TorService_MembersInjector(torManagerProvider, webSocketClientProvider, apiOkHttpProvider, wsOkHttpProvider, refreshOkHttpProvider);}

  /**
   * The "api" qualifier here must match the name of the binding that supplies this client.
   */
  @Named("api")
  public static void injectApiOkHttp(TorService instance, HttpClient apiOkHttp) {
        instance.apiOkHttp = apiOkHttp;
  }

  @Named("refresh")
  public static void injectRefreshOkHttp(TorService instance, HttpClient refreshOkHttp) {
        instance.refreshOkHttp = refreshOkHttp;
  }

  /**
   * TorManager and WebSocketClient carry no qualifier, so their unqualified bindings are used.
   */
  public static void injectTorManager(TorService instance, TorManager torManager) {
        instance.torManager = torManager;
  }

  public static void injectWebSocketClient(TorService instance, WebSocketClient webSocketClient) {
        instance.webSocketClient = webSocketClient;
  }

  @Named("websocket")
  public static void injectWsOkHttp(TorService instance, HttpClient wsOkHttp) {
        instance.wsOkHttp = wsOkHttp;
  }
}
