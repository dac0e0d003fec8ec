/*
 * Injects five fields into TorService: a TorManager, a WebSocketClient, and three OkHttpClient
 * instances told apart by the qualifiers api, websocket and refresh. The create method captures
 * the five providers in constructor order. Each injectMembers call resolves every provider and
 * assigns its value through a static setter, in the order TorManager, WebSocketClient, then the
 * api, websocket and refresh clients.
 */
package com.tortara.app.service;

import app.tor.TorManager;

import okhttp3.OkHttpClient;

import dagger.MembersInjector;

import dagger.internal.Provider;

import com.tortara.app.data.remote.websocket.WebSocketClient;

import javax.inject.Named;

public final class TorService_MembersInjector implements MembersInjector {
    private final Provider torManagerProvider;

    private final Provider webSocketClientProvider;

    private final Provider apiOkHttpProvider;

    private final Provider wsOkHttpProvider;

    private final Provider refreshOkHttpProvider;

    @Override
  public void injectMembers(Object instance) {
        injectMembers((TorService) instance);
  }

  public void injectMembers(TorService instance) {
        injectTorManager(instance, (TorManager) torManagerProvider.get());
    injectWebSocketClient(instance, (WebSocketClient) webSocketClientProvider.get());
    // All three clients share the type OkHttpClient, so only the provider each comes from decides
    // which field it lands in. Swapping two provider arguments in create would still compile and
    // would silently mix the clients up.
    injectApiOkHttp(instance, (OkHttpClient) apiOkHttpProvider.get());
    injectWsOkHttp(instance, (OkHttpClient) wsOkHttpProvider.get());
    injectRefreshOkHttp(instance, (OkHttpClient) refreshOkHttpProvider.get());
  }

  private TorService_MembersInjector(Provider torManagerProvider,
      Provider webSocketClientProvider, Provider apiOkHttpProvider,
      Provider wsOkHttpProvider, Provider refreshOkHttpProvider) {
        this.torManagerProvider = torManagerProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.apiOkHttpProvider = apiOkHttpProvider;
    this.wsOkHttpProvider = wsOkHttpProvider;
    this.refreshOkHttpProvider = refreshOkHttpProvider;}

  public static MembersInjector create(Provider torManagerProvider,
      Provider webSocketClientProvider, Provider apiOkHttpProvider,
      Provider wsOkHttpProvider, Provider refreshOkHttpProvider) {
        return new TorService_MembersInjector(torManagerProvider, webSocketClientProvider, apiOkHttpProvider, wsOkHttpProvider, refreshOkHttpProvider);}

  /**
   * The Named("api") annotation marks the qualified binding this setter receives; the method
   * itself only stores the client.
   */
  @Named("api")
  public static void injectApiOkHttp(TorService instance, OkHttpClient apiOkHttp) {
        instance.apiOkHttp = apiOkHttp;
  }

  @Named("refresh")
  public static void injectRefreshOkHttp(TorService instance, OkHttpClient refreshOkHttp) {
        instance.refreshOkHttp = refreshOkHttp;
  }

  public static void injectTorManager(TorService instance, TorManager torManager) {
        // This is a plain field write, and TorService's fields stay null until injectMembers runs.
        instance.torManager = torManager;
  }

  public static void injectWebSocketClient(TorService instance, WebSocketClient webSocketClient) {
        instance.webSocketClient = webSocketClient;
  }

  @Named("websocket")
  public static void injectWsOkHttp(TorService instance, OkHttpClient wsOkHttp) {
        instance.wsOkHttp = wsOkHttp;
  }
}
