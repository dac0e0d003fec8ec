package com.tortara.app.ui

import app.tor.TorManager

import callbacks.BaseActivity

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import app.ui.callbacks.ComposeContentLambda
import app.ui.theme.AppTheme
import com.tortara.app.domain.repository.CallRepository
import com.tortara.app.service.NetworkService
import com.tortara.app.service.TorService

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

import javax.inject.Inject

/**
 * Главная Activity приложения. Обрабатывает запросы разрешений
 * и входящие звонки через интент навигации.
 */
@AndroidEntryPoint
class MainActivity : BaseActivity() {

    @Inject
    lateinit var torManager: TorManager

    @Inject
    lateinit var callRepository: CallRepository

    /** ID звонка, на который уже ответили. */
    var answeredCallId: String? = null

    private val permissionRequestedForRequestIds = mutableSetOf<Any>()

    /** Snackbar of the root content (contact requests added automatically). */
    val snackbar = SnackbarHostState()

    /** Route asked for before the content was up; the root content clears it once composed. */
    var pendingNavRoute: String? = null

    /** ID чата из навигационного интента. */
    val chatIdState = mutableStateOf<String?>(null)

    /** ID звонка из навигационного интента. */
    val callIdState = mutableStateOf<String?>(null)

    /** Флаг входящего звонка. */
    val isIncomingCallState = mutableStateOf(false)

    /** Флаг видеозвонка. */
    val isVideoState = mutableStateOf(false)

    /** ID пользователя-собеседника. */
    val fromUserIdState = mutableStateOf("")

    /** Флаг: сразу принять звонок. */
    val answerCallState = mutableStateOf(false)

    /**
     * The language chosen in Settings (mirrored to settings_prefs) for this activity's resources:
     * AppCompat applies per-app locales only to AppCompat activities.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        val code = newBase.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).getString("language_code", null) ?: return
        applyOverrideConfiguration(Configuration().apply { setLocale(Locale.forLanguageTag(code)) })
    }

    /**
     * Инициализация Activity: SplashScreen API, запрос недостающих разрешений,
     * обработка навигационного интента и установка контента Compose.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash implementation is chosen by API level inside installSplashScreen, which runs
        // before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Each permission not yet granted is collected, so that one request covers all of them.
        val missingPermissions = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions += Manifest.permission.RECORD_AUDIO
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions += Manifest.permission.CAMERA
        }
        // On API 33+ notifications need a runtime grant, and media reads are split into separate
        // image, video and audio permissions that replace READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.POST_NOTIFICATIONS
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.READ_MEDIA_IMAGES
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.READ_MEDIA_VIDEO
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.READ_MEDIA_AUDIO
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.READ_EXTERNAL_STORAGE
            }
        }
        // Request code 100. With nothing missing, no dialog is shown. The request does not wait
        // for an answer, and onCreate carries on either way.
        if (missingPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), 100)
        }

        // Android 14+: USE_FULL_SCREEN_INTENT требует runtime разрешения через Settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                val nm = getSystemService(android.app.NotificationManager::class.java)
                // A null NotificationManager counts as not allowed. The settings screen opens on
                // every onCreate until the user grants access.
                if (nm == null || !nm.canUseFullScreenIntent()) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                        data = Uri.parse("package:$packageName")
                        // NEW_TASK opens the settings screen in its own task, separate from this
                        // activity's stack.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                }
            } catch (_: Throwable) {}
        }

        // Battery Optimization: ask once for a per-package exemption.
        try {
            val pm = getSystemService(PowerManager::class.java)
            // A null PowerManager counts as not exempt.
            if (pm == null || !pm.isIgnoringBatteryOptimizations(packageName)) {
                val prefs = getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
                val alreadyAsked = prefs.getBoolean("battery_opt_asked", false)
                if (!alreadyAsked) {
                    // The flag is written before startActivity, so a throwing or dismissed prompt
                    // is still never shown again.
                    prefs.edit().putBoolean("battery_opt_asked", true).apply()
                    startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                            data = Uri.parse("package:$packageName")
                        }
                    )
                }
            }
        } catch (_: Throwable) {}

        // Обработка интента навигации (уведомления/входящий звонок).
        handleIntent(intent)

        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks its
        // recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Edge-to-edge для system bars.
        enableEdgeToEdge()

        // Start NetworkService in the foreground.
        try {
            // Failure is swallowed. The UI still starts without the service.
            startForegroundService(Intent(this, NetworkService::class.java))
        } catch (e: Exception) {
            // May fail if the app is in the background.
        }

        // Start Tor on cold start if it was enabled before.
        try {
            // TorService is started only when Tor is enabled and not yet connected. The action
            // string picks the start command.
            if (torManager.secureKeyStorage.isTorEnabled() && !torManager.isConnected()) {
                val torIntent = Intent(this, TorService::class.java).apply {
                    action = "com.tortara.app.TOR_START"
                }
                startForegroundService(torIntent)
            }
        } catch (e: Exception) {
            // May fail if the app is in the background.
        }

        // The root content (app/ui/callbacks ScreenContentLambda kind 0, in ComposeContentLambda
        // kind 0's full-size surface) reads the state holders, so handleIntent updates recompose
        // the nav host with new arguments. A null callId becomes "", which TypexNavHost treats
        // as "no call".
        val content: @Composable () -> Unit = {
            AppTheme(null) {
                Box(Modifier.fillMaxSize()) {
                    ComposeContentLambda(this@MainActivity, 0)(this, currentComposer, 0)
                    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
                }
            }
        }
        setContent(content = content)
    }

    /**
     * Обрабатывает новый интент при уже запущенной Activity.
     * Обновляет состояние навигации из интента с извлечёнными данными о звонке.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent goes to the same state holders, so the running composition navigates
        // without the activity being recreated; it becomes the activity's intent, so a recreation
        // replays it and not the first one.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Извлекает данные навигации из интента и обновляет соответствующие состояния:
     * chatId, callId, isIncomingCall, isVideo, fromUserId и флаг автоматического ответа.
     * При входящем звонке устанавливает флаги окна для отображения поверх экрана блокировки.
     */
    fun handleIntent(intent: Intent?) {
        intent?.let { i ->
            i.getStringExtra("chatId")?.let { chatIdState.value = it }
            // chatId is only overwritten when present, so an earlier chat id stays. All call
            // fields are rewritten together when callId is present, and missing extras reset them.
            // For example, a call intent without isVideo sets isVideoState to false even if the
            // previous call was video.
            i.getStringExtra("callId")?.let { callId ->
                callIdState.value = callId
                val isIncoming = i.getBooleanExtra("isIncomingCall", false)
                isIncomingCallState.value = isIncoming
                isVideoState.value = i.getBooleanExtra("isVideo", false)
                fromUserIdState.value = i.getStringExtra("fromUserId") ?: ""
                answerCallState.value = i.getBooleanExtra("answer_call", false)
                // answeredCallId is set only for intents with answer_call=true and is not cleared
                // here.
                if (answerCallState.value) {
                    // Запоминаем ID звонка, на который ответили.
                    answeredCallId = callId
                }

                // Входящий звонок — разбудить экран и показать поверх блокировки.
                if (isIncoming) {
                    // From API 27 the activity-level show-when-locked and turn-screen-on calls are
                    // used. Older releases need the window flags instead, and only that path adds
                    // KEEP_SCREEN_ON.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        setShowWhenLocked(true)
                        setTurnScreenOn(true)
                        val kgm = getSystemService(KeyguardManager::class.java)
                        @Suppress("DEPRECATION")
                        kgm?.requestDismissKeyguard(this, null)
                    } else {
                        @Suppress("DEPRECATION")
                        window.addFlags(
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        )
                    }
                }
            }
        }
    }

    companion object
}
