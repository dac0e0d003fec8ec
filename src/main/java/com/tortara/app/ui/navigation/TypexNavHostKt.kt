@file:JvmName("TypexNavHostKt")

package com.tortara.app.ui.navigation

import components.IncomingCallBanner

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import app.ui.compose.AppContentBuilder
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel

/**
 * Главный хост навигации приложения.
 *
 * Управляет навигационным стеком на основе состояния аутентификации,
 * блокировки/разблокировки по биометрии, данных об активном звонке/конференции
 * и ожидающих входящих конференциях.
 *
 * Определяет стартовый маршрут на основе:
 * - принятия EULA,
 * - статуса авторизации,
 * - требования биометрии,
 * - маршрут по умолчанию — Main.
 *
 * @param navController NavHostController для управления навигационным стеком.
 * @param viewModel AuthViewModel, предоставляющий состояние авторизации и BiometricAuthManager.
 * @param fromUserId ID пользователя-собеседника.
 * @param chatId ID чата при открытии из уведомления.
 * @param isIncoming true если звонок является входящим.
 * @param isVideo true если звонок видеозвонок.
 * @param callId уникальный идентификатор звонка.
 * @param answerCall true если нужно автоматически принять звонок.
 * @param onCallEnded колбэк завершения звонка.
 */
@Composable
fun TypexNavHost(
    navController: NavHostController = rememberNavController(),
    viewModel: AuthViewModel = hiltViewModel(),
    fromUserId: String,
    chatId: String?,
    isIncoming: Boolean,
    isVideo:    Boolean,
    callId: String,
    answerCall: Boolean,
    onCallEnded: () -> Unit = {},
) {
    // isLoggedIn is one of the LaunchedEffect keys below. Logging in reruns the notification
    // routing.
    val isLoggedInState = viewModel.isLoggedIn.collectAsState()
    val isLoggedIn by isLoggedInState
    val biometricManager = viewModel.biometricAuthManager

    // Проверяем, принято ли EULA (End User License Agreement).
    val context = androidx.compose.ui.platform.LocalContext.current
    val prefs = remember {
        context.getSharedPreferences("typex_settings", android.content.Context.MODE_PRIVATE)
    }
    // The flag is read from prefs once per composition lifetime. After that only onAccepted
    // changes it.
    val isEulaAccepted = remember { mutableStateOf(prefs.getBoolean("eula_accepted", false)) }

    // Определяем стартовый маршрут в зависимости от состояния.
    val startDestination = when {
        // Order matters: EULA comes before login, and login before biometric unlock. Main is
        // reached only when all three pass.
        !isEulaAccepted.value                      -> NavRoutes.Eula
        !isLoggedIn                                -> NavRoutes.Login
        biometricManager.shouldRequireBiometric()   -> NavRoutes.BiometricUnlock
        else                                       -> NavRoutes.Main
    }

    val conferenceVm = hiltViewModel<ConferenceGateViewModel>()
    val activeConference by conferenceVm.active.collectAsState()

    // Наблюдаем за входящей конференцией при открытом приложении.
    val pendingConference by conferenceVm.incoming.collectAsState()

    // При появлении активной конференции — перейти на экран конференции.
    LaunchedEffect(activeConference) {
        // A null conference ends the effect without navigating. Each new non-null value navigates
        // again.
        val conf = activeConference ?: return@LaunchedEffect
        // Переходим на экран конференции.
        navController.navigate(NavRoutes.ConferenceCall) {
            // launchSingleTop keeps repeated updates from stacking several conference entries.
            launchSingleTop = true
        }
    }

    // Баннер входящей конференции при открытом приложении.
    pendingConference?.let { pi ->
        IncomingCallBanner(
            callerName      = pi.groupName,
            isVideo         = pi.isVideo,
            onAccept        = { conferenceVm.accept(pi) },
            onDecline       = { conferenceVm.decline() },
        )
    }

    LaunchedEffect(fromUserId, chatId, isLoggedIn, callId) {
        when {
            // A call takes priority over a chat. With an empty callId and either a logged-out user
            // or a null chatId, nothing happens.
            callId.isNotEmpty() -> {
                // Открыто из уведомления о звонке - переходим на экран звонка немедленно.
                if (navController.currentDestination?.hasRoute<NavRoutes.Call>() != true) {
                    // The typed route encodes its arguments itself, so callId goes in as it is.
                    navController.navigate(
                        NavRoutes.Call(callId, fromUserId, isVideo, isIncoming, answerCall)
                    ) { launchSingleTop = true }
                }
            }
            isLoggedIn && chatId != null -> {
                // Открыто из уведомления о сообщении - переходим в чат.
                // A direct chat's id joins both users' ids, sorted; a missed call names the caller alone.
                val me = (context.applicationContext as com.tortara.app.TypexApplication).secureKeyStorage.getUserId()
                val peer = chatId.split(":").firstOrNull { it != me } ?: chatId
                val dest: Any = if (chatId.startsWith("grp:")) NavRoutes.GroupChat(chatId.removePrefix("grp:"))
                    else NavRoutes.Chat(listOfNotNull(me, peer).sorted().joinToString(":"), peer)
                if (navController.currentDestination?.hasRoute<NavRoutes.Chat>() != true) {
                    // popUpTo inclusive plus singleTop leaves exactly one BiometricUnlock entry.
                    // The chat then sits above it, so back returns to unlock.
                    navController.navigate(NavRoutes.BiometricUnlock) {
                        popUpTo(NavRoutes.BiometricUnlock) { inclusive = true }
                        launchSingleTop = true
                    }
                    // The 100 ms pause separates the two navigations, so the chat is pushed after
                    // the unlock entry.
                    kotlinx.coroutines.delay(100)
                    navController.navigate(dest) { launchSingleTop = true }
                }
            }
        }
    }

    // The call screen pops itself once its call ends or is left; the activity then drops the call.
    val onCallScreen = navController.currentBackStackEntryAsState().value?.destination?.hasRoute<NavRoutes.Call>() == true
    val wasOnCallScreen = remember { mutableStateOf(false) }
    LaunchedEffect(onCallScreen) {
        if (wasOnCallScreen.value && !onCallScreen) onCallEnded()
        wasOnCallScreen.value = onCallScreen
    }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None },
    ) {
        // The whole graph: every route and its content (AppContentBuilder kind 1). The Eula
        // route's accept stores eula_accepted, sets isEulaAccepted and goes to Main or Login.
        AppContentBuilder(
            prefs, navController, isLoggedInState, context, isEulaAccepted, biometricManager, conferenceVm,
        ).invoke(this)
    }
}
