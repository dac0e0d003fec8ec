package com.tortara.app

import app.federation.FederationRepository
import app.federation.HomeServer
import app.lifecycle.AppLifecycleObserver
import app.theme.SettingOption
import app.theme.SettingsStore
import app.tor.TorManager
import app.tor2.TorConnectionGuard
import app.tor2.TorDns
import app.tor2.TorProxySelector
import J4.f
import L5.v_2
import L5.w_2
import a1.e_2
import a1.j_2
import android.app.Application
import androidx.lifecycle.H_2
import com.google.firebase.messaging.u_2
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.service.FcmTokenRegistrar
import dagger.hilt.android.HiltAndroidApp
import h2.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp
class TypexApplication : Application(), e_2 {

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

    override fun a(): j_2 {
        val httpClient = w_2(v_2().apply {
            // The guard is added ahead of the user-agent interceptor, so it comes first in the
            // list.
            c.add(TorConnectionGuard(torManager))
            c.add(UserAgentInterceptor())
            d(TorProxySelector(torManager))
            c(TorDns(torManager))
            b(60L, TimeUnit.SECONDS)
            e(60L, TimeUnit.SECONDS)
        })
        return u_2(this).apply {
            d = f(httpClient)
        }.c()
    }

    override fun onCreate() {
        // Hilt injects the lateinit fields during super.onCreate, so every use of them must come
        // after this call.
        super.onCreate()

        // Seed the privacy defaults once, leaving keys that are already set untouched.
        runCatching {
            val prefs = getSharedPreferences("typex_settings", MODE_PRIVATE)
            // The flag is written even when every key already exists, so this runs once unless the
            // preferences are cleared, and never overwrites a stored choice.
            if (!prefs.getBoolean("privacy_defaults_seeded_v1", false)) {
                val editor = prefs.edit()
                if (!prefs.contains("show_online_status")) editor.putBoolean("show_online_status", false)
                if (!prefs.contains("read_receipts")) editor.putBoolean("read_receipts", false)
                if (!prefs.contains("send_typing_indicator")) editor.putBoolean("send_typing_indicator", false)
                if (!prefs.contains("relay_only_calls")) editor.putBoolean("relay_only_calls", true)
                if (!prefs.contains("secure_audio_cbr")) editor.putBoolean("secure_audio_cbr", true)
                editor.putBoolean("privacy_defaults_seeded_v1", true)
                // apply writes asynchronously, so startup doesn't wait on disk.
                editor.apply()
            }
        }

        // valueOf throws on an unrecognised stored name; runCatching swallows that and leaves the
        // theme mode unchanged.
        runCatching { SettingsStore.setThemeMode(SettingOption.valueOf(getSharedPreferences("typex_settings", MODE_PRIVATE).getString("theme_mode", "SYSTEM") ?: "SYSTEM")) }

        a_2.a()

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

        Thread(A.g_2(this, 24)).start()

        H_2.Q.N.a(appLifecycleObserver)

        // A registration failure is swallowed so it can't crash startup.
        runCatching { fcmTokenRegistrar.registerCurrent() }
    }
}
