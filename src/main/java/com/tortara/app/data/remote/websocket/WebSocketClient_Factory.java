package com.tortara.app.data.remote.websocket;

import C3.k_2;

import L5.OkHttpClient;

import c4.c_2;

import com.tortara.app.crypto.SecureKeyStorage;

import y3.b_2;

/**
 * Builds a WebSocketClient from six providers, asking each provider for a fresh value on every get
 * call rather than caching one.
 */
public final class WebSocketClient_Factory implements c_2 {
    private final c_2 appSettingsProvider;
    private final c_2 homeServerProvider;
    private final c_2 okHttpClientProvider;
    private final c_2 refreshClientProvider;
    private final c_2 rdvOkHttpClientProvider;
    private final c_2 secureKeyStorageProvider;

    private WebSocketClient_Factory(c_2 dependencyProvider, c_2 dependencyProvider2, c_2 dependencyProvider3, c_2 dependencyProvider4, c_2 dependencyProvider5, c_2 dependencyProvider6) {
        // Fields are assigned in argument order. create, newInstance and the constructor call all
        // use the same order, so reordering one of them wires the wrong dependencies.
        this.okHttpClientProvider       = dependencyProvider;
        this.secureKeyStorageProvider   = dependencyProvider2;
        this.refreshClientProvider      = dependencyProvider3;
        this.appSettingsProvider        = dependencyProvider4;
        this.homeServerProvider         = dependencyProvider5;
        this.rdvOkHttpClientProvider    = dependencyProvider6;
    }

    @Override
    public WebSocketClient get() {
        // Three arguments are OkHttpClient, so only their position tells them apart: first the
        // main client, third the refresh client, sixth the rdv client.
        return newInstance(
                (OkHttpClient)      this.okHttpClientProvider.get(),
                (SecureKeyStorage)  this.secureKeyStorageProvider.get(),
                (OkHttpClient)      this.refreshClientProvider.get(),
                (b_2)               this.appSettingsProvider.get(),
                (k_2)               this.homeServerProvider.get(),
                (OkHttpClient)      this.rdvOkHttpClientProvider.get());
    }

    public static WebSocketClient_Factory create(
            c_2 dependencyProvider,
            c_2 dependencyProvider2,
            c_2 dependencyProvider3,
            c_2 dependencyProvider4,
            c_2 dependencyProvider5,
            c_2 dependencyProvider6) {
        return new WebSocketClient_Factory(
                dependencyProvider, dependencyProvider2, dependencyProvider3,
                dependencyProvider4, dependencyProvider5, dependencyProvider6);
    }

    /**
     * Builds the client directly from ready values, without going through any provider.
     */
    public static WebSocketClient newInstance(
            OkHttpClient     httpClient,
            SecureKeyStorage secureKeyStorage,
            OkHttpClient     httpClient2,
            b_2              appSettings,
            k_2              homeServer,
            OkHttpClient     httpClient3) {
        return new WebSocketClient(
                httpClient, secureKeyStorage, httpClient2,
                appSettings, homeServer, httpClient3);
    }
}
