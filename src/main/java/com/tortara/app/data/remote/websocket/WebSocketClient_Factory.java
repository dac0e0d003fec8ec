/*
 * Builds WebSocketClient instances for dependency injection: each get() call reads one value from
 * each of six providers, casts them and hands them to newInstance, which calls the constructor.
 * create wraps six providers, while newInstance can be called directly when the values are already
 * at hand. Three of the six arguments are OkHttpClient, so the position of each provider, not its
 * type, decides which client the constructor receives.
 */
package com.tortara.app.data.remote.websocket;

import app.federation.HomeServer;

import okhttp3.OkHttpClient;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;

import com.tortara.app.data.AppSettings;

public final class WebSocketClient_Factory implements Provider {
    private final Provider appSettingsProvider;
    private final Provider homeServerProvider;
    private final Provider okHttpClientProvider;
    private final Provider refreshClientProvider;
    private final Provider rdvOkHttpClientProvider;
    private final Provider secureKeyStorageProvider;

    /**
     * The parameter order differs from the field order: the first provider is the main client, the
     * third the refresh client and the sixth the rdv client, and create passes its arguments
     * through in this same order.
     */
    private WebSocketClient_Factory(Provider dependencyProvider, Provider dependencyProvider2, Provider dependencyProvider3, Provider dependencyProvider4, Provider dependencyProvider5, Provider dependencyProvider6) {
        this.okHttpClientProvider       = dependencyProvider;
        this.secureKeyStorageProvider   = dependencyProvider2;
        this.refreshClientProvider      = dependencyProvider3;
        this.appSettingsProvider        = dependencyProvider4;
        this.homeServerProvider         = dependencyProvider5;
        this.rdvOkHttpClientProvider    = dependencyProvider6;
    }

    @Override
    public WebSocketClient get() {
        // Every provider is queried on each call, so each get() builds a new WebSocketClient. The
        // argument order must match newInstance: main client, key storage, refresh client,
        // settings, home server, rdv client.
        return newInstance(
                (OkHttpClient)      this.okHttpClientProvider.get(),
                (SecureKeyStorage)  this.secureKeyStorageProvider.get(),
                (OkHttpClient)      this.refreshClientProvider.get(),
                (AppSettings)       this.appSettingsProvider.get(),
                (HomeServer)        this.homeServerProvider.get(),
                (OkHttpClient)      this.rdvOkHttpClientProvider.get());
    }

    public static WebSocketClient_Factory create(
            Provider dependencyProvider,
            Provider dependencyProvider2,
            Provider dependencyProvider3,
            Provider dependencyProvider4,
            Provider dependencyProvider5,
            Provider dependencyProvider6) {
        return new WebSocketClient_Factory(
                dependencyProvider, dependencyProvider2, dependencyProvider3,
                dependencyProvider4, dependencyProvider5, dependencyProvider6);
    }

    /**
     * The three clients are positional: httpClient, httpClient2 and httpClient3 receive the main,
     * refresh and rdv clients from get().
     */
    public static WebSocketClient newInstance(
            OkHttpClient     httpClient,
            SecureKeyStorage secureKeyStorage,
            OkHttpClient     httpClient2,
            AppSettings      appSettings,
            HomeServer       homeServer,
            OkHttpClient     httpClient3) {
        return new WebSocketClient(
                httpClient, secureKeyStorage, httpClient2,
                appSettings, homeServer, httpClient3);
    }
}
