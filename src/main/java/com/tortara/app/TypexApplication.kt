/*
 * Sets up the application process. Its image loader sends every request through an OkHttp client
 * that applies TorConnectionGuard and TorProxySelector and resolves names with TorDns, each built
 * from the injected TorManager. At startup it seeds privacy preference defaults, restores the
 * saved theme, attaches the lifecycle observer and asks the FCM token registrar to register. Both
 * newImageLoader and onCreate read the injected lateinit fields, so they rely on Hilt having
 * filled them.
 */
package com.tortara.app

import app.federation.FederationRepository
import app.federation.HomeServer
import app.lifecycle.AppLifecycleObserver
import app.tor.TorManager
import app.tor2.TorConnectionGuard
import app.tor2.TorDns
import app.tor2.TorProxySelector
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.service.FcmTokenRegistrar
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import settings.SettingOption
import settings.ThemeState
import javax.inject.Inject

@HiltAndroidApp
class TypexApplication : InjectableApplication(), ImageLoaderFactory {

    @Inject
    lateinit var torManager: TorManager

    @Inject
    lateinit var fcmTokenRegistrar: FcmTokenRegistrar

    @Inject
    lateinit var homeServer: HomeServer

    @Inject
    lateinit var serverDirectory: FederationRepository

    @Inject
    lateinit var secureKeyStorage: SecureKeyStorage

    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    override fun newImageLoader(): ImageLoader {
        // The guard is added before the user-agent interceptor, so it sees each request first and
        // can stop it before any header is added.
        val httpClient = OkHttpClient.Builder().apply {
            interceptors().add(TorConnectionGuard(torManager))
            interceptors().add(UserAgentInterceptor())
            proxySelector(TorProxySelector(torManager))
            dns(TorDns(torManager))
            // Both timeouts are set to 60 seconds.
            connectTimeout(60L, TimeUnit.SECONDS)
            readTimeout(60L, TimeUnit.SECONDS)
        }.build()
        return ImageLoader.Builder(this).apply {
            callFactory(httpClient)
        }.build()
    }

    override fun onCreate() {
        // Hilt injects the @Inject fields during super.onCreate, so this must run before any of
        // them is read below.
        super.onCreate()

        // Seed the privacy defaults once, leaving keys that are already set untouched.
        runCatching {
            val prefs = getSharedPreferences("typex_settings", MODE_PRIVATE)
            // The flag is written in the same edit as the defaults, so a later launch skips this
            // block even after the user changes these settings.
            if (!prefs.getBoolean("privacy_defaults_seeded_v1", false)) {
                val editor = prefs.edit()
                // The contains checks keep any value the user already stored.
                if (!prefs.contains("show_online_status")) editor.putBoolean("show_online_status", false)
                if (!prefs.contains("read_receipts")) editor.putBoolean("read_receipts", false)
                if (!prefs.contains("send_typing_indicator")) editor.putBoolean("send_typing_indicator", false)
                if (!prefs.contains("relay_only_calls")) editor.putBoolean("relay_only_calls", true)
                if (!prefs.contains("secure_audio_cbr")) editor.putBoolean("secure_audio_cbr", true)
                editor.putBoolean("privacy_defaults_seeded_v1", true)
                editor.apply()
            }
        }

        // valueOf throws for a stored name that matches no SettingOption constant, and runCatching
        // then leaves ThemeState.mode unchanged.
        runCatching { ThemeState.mode.value = SettingOption.valueOf(getSharedPreferences("typex_settings", MODE_PRIVATE).getString("theme_mode", "SYSTEM") ?: "SYSTEM") }

        if (!"".isBlank()) {
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    serverDirectory.refreshServers()
                }

                // Only pick a home server when there is no account and none is chosen yet.
                val token = secureKeyStorage.authToken
                val hasToken = token != null && !token.isBlank()
                if (hasToken) return@launch
                val userId = secureKeyStorage.userId
                val hasUser = userId != null && !userId.isBlank()

                if (!hasUser && homeServer.homeDomain == null) {
                    val servers = runCatching { serverDirectory.loadServers() }.getOrNull()
                    val randomServer = servers?.randomOrNull()
                    if (randomServer != null) {
                        homeServer.apply { homeDomain = randomServer.domain }
                        homeServer.prefs.edit()
                            .putString("home_domain", randomServer.domain)
                            .apply()
                    }
                }
            }
        }

        // The observer follows the whole process's lifecycle, not a single activity's.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        // An exception from registration is caught here and does not stop startup.
        runCatching { fcmTokenRegistrar.registerCurrent() }
    }
}
