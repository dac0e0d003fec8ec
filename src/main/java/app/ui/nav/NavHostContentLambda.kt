/*
 * Supplies the composable content for each destination of a navigation host, plus one case that
 * draws nothing and starts a call instead. Each instance holds a shared NavHostController and an
 * Int kind, and invoke switches on that kind. The drawing branches take the Composer from the
 * third argument and an Int from the fourth. When the screen needs route data, they decode the
 * typed route from the NavBackStackEntry in the second argument. They remember the screen's
 * callbacks in composer slots, mostly keyed on the controller instance, and then emit the screen
 * through composeIn, wrapped in trace events when tracing is on. Any kind without its own case,
 * such as 15, which the kind 10 branch builds, treats its four arguments as call parameters and
 * navigates to a Call route.
 */
package app.ui.nav

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.toRoute
import app.dispatch.NavBuilderLambda
import app.call.ui.CallScreen
import app.call.ui.ConferenceCallScreen
import app.ui.chat.ChatScreen
import app.serialization.ActionThunk
import app.serialization.DispatchingLambda
import app.ui.common.StaticActionLambda
import app.ui.compose.UiLambda
import app.ui.compose.composeIn
import app.ui.group.GroupSettingsScreen
import mainscreen.MainScreen
import app.ui.newchat.NewChatScreen
import app.ui.newchat.SearchScreenHost
import app.ui.newchat.SettingsListHost
import app.ui.screens.BiometricSetupScreen
import app.ui.screens.BiometricUnlockScreen
import app.ui.screens.LoginScreen
import app.ui.screens2.BlockedUsersScreen
import app.ui.screens2.EditProfileScreen
import app.ui.screens2.SettingsScreen
import app.ui.verify.VerifyIdentityScreen
import com.tortara.app.ui.navigation.NavRoutes

/**
 * Content of the nav host destinations; [kind] selects the destination.
 * The default kind navigates to a call route instead of drawing a screen.
 */
class NavHostContentLambda(
    val navController: NavHostController,
    val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {

    /**
     * invoke matches the four-argument function type, so arguments arrive untyped and each branch
     * casts only the positions it uses; a value of the wrong type at one of those positions throws
     * ClassCastException. No drawing branch reads the first argument, and only kinds 1, 6, 11 and
     * 12 read the second. Every path ends by returning Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        // Kinds 0 to 14 each draw one destination. Every other value, including the 15 that kind
        // 10 builds, falls through to the else branch.
        when (this.kind) {
            0 -> {
                // The fourth argument is used only as the dirty value passed to traceEventStart;
                // nothing else in the branch reads it.
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                // The start and end calls are both gated on isTraceInProgress, so no event is
                // opened when tracing is off. The numeric key and the text label are passed
                // through as given and only identify the event in the trace.
                if (isTraceInProgress()) {
                    traceEventStart(476055481, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:360)")
                }
                // The controller is read into a local once, so every changedInstance check and
                // every lambda built in this branch use the same instance.
                val x = this.navController
                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                // A new NavActionLambda is stored only when the slot is still Composer.Empty,
                // which is the first composition, or when the controller is a different instance.
                // Otherwise the stored one is reused, so ConferenceCallScreen gets the same lambda object
                // across recompositions. The rememberedValue and updateRememberedValue calls are
                // positional, so each branch must make them in the same order every time it runs.
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 22)
                    composer.updateRememberedValue(o4)
                }
                // The view model argument comes from hiltViewModel(), which is evaluated inside
                // the composeIn block. The remembered lambda is cast to a no-argument callback
                // because the slot holds it as Any?.
                composeIn(composer) { ConferenceCallScreen(o4 as () -> Unit, hiltViewModel()) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            1 -> {
                // This branch needs the back stack entry because the group id comes from the route
                // arguments, not from a constructor field.
                val backStackEntry = arg1 as NavBackStackEntry
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-1283304390, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:367)")
                }
                // The typed route is decoded from the entry's arguments with its own serializer.
                val settings = backStackEntry.toRoute<NavRoutes.GroupSettings>()

                // Only gid goes to the screen. The whole settings route is also kept, because it
                // serves as a key for the thunk below.
                val groupId = settings.gid
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 3)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                // Kotlin's or does not short-circuit, so both changedInstance and changed run on
                // every composition. Each call records its value in the next slot, and skipping
                // one would shift every later slot position. changed compares by equals, so a
                // freshly decoded route that equals the previous one keeps the stored ActionThunk.
                val z = composer.changedInstance(x) or composer.changed(settings)
                var o5 = composer.rememberedValue()
                if (z || o5 === Composer.Empty) {
                    // The thunk is built with both the controller and the route object, so it is
                    // rebuilt whenever either key reports a change.
                    o5 = ActionThunk(7, x, settings)
                    composer.updateRememberedValue(o5)
                }

                // composeIn receives the same composer that owns the remembered slots above, and
                // the block captures groupId, onBack and the thunk.
                composeIn(composer) { GroupSettingsScreen(groupId, onBack, o5 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            2 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(1252303035, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:380)")
                }
                val x = this.navController
                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 17)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                // A second changedInstance check on the same controller is still made here. Each
                // remembered value reads its own slots in sequence, so dropping this check would
                // misalign every remembered position after it.
                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    o5 = NavParamActionLambda(x, 1)
                    composer.updateRememberedValue(o5)
                }
                // SearchScreenHost receives a two-argument callback. NavParamActionLambda is cast
                // to (Any?, Any?) -> Unit, so whatever the screen passes reaches it untyped.
                composeIn(composer) { SearchScreenHost(onBack, o5 as (Any?, Any?) -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            3 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-507056836, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:390)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 4)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                // The two callbacks sit in consecutive slots. The first is passed as onBack and
                // the second as the named BlockedUsers argument.
                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    o5 = NavigateLambda(x, 5)
                    composer.updateRememberedValue(o5)
                }
                // The second parameter (onLoggedOut) keeps its default; the third opens BlockedUsers.
                composeIn(composer) { SettingsScreen(onBack, onNavigateBlockedUsers = o5 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // Single-callback destination: one remembered lambda, keyed only on the controller
            // instance, is passed as the screen's only argument.
            4 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(2028550589, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:398)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 13)
                    composer.updateRememberedValue(o4)
                }
                // The cast happens inside the block because rememberedValue returns Any?, even
                // when the value was just created.
                composeIn(composer) { BlockedUsersScreen(o4 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // Like kind 4, this branch remembers one lambda keyed on the controller and passes it
            // as EditProfileScreen's only callback.
            5 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(269190718, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:405)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 15)
                    composer.updateRememberedValue(o4)
                }
                composeIn(composer) { EditProfileScreen(o4 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // The back stack entry is read here because the user id comes from the VerifyIdentity
            // route.
            6 -> {
                val backStackEntry = arg1 as NavBackStackEntry
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-1490169153, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:412)")
                }
                // Only userId is taken from the decoded route, and the route object is not kept,
                // so nothing in this branch is keyed on it.
                val userId = backStackEntry.toRoute<NavRoutes.VerifyIdentity>().userId

                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 12)
                    composer.updateRememberedValue(o4)
                }
                // VerifyIdentityScreen receives the id as a plain value; a new id on recomposition
                // reaches the screen directly, while the callback stays the stored one.
                composeIn(composer) { VerifyIdentityScreen(userId, o4 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            7 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-1690346270, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:172)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 18)
                    composer.updateRememberedValue(o4)
                }
                // The two LoginScreen callbacks are remembered in separate slots, in a fixed
                // order. The one built with 18 goes to the first parameter and the one built with
                // 19 to the second.
                val first = o4 as () -> Unit

                val changed = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changed || o5 === Composer.Empty) {
                    o5 = NavigateLambda(x, 19)
                    composer.updateRememberedValue(o5)
                }
                // Both callbacks are reused across recompositions until the controller instance
                // changes, and then both are rebuilt together.
                composeIn(composer) { LoginScreen(first, o5 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // Same pattern as kind 7: two controller-keyed callbacks, built with 24 and 25, passed
            // by position to BiometricSetupScreen.
            8 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-914098716, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:206)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 24)
                    composer.updateRememberedValue(o4)
                }
                val first = o4 as () -> Unit

                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    o5 = NavigateLambda(x, 25)
                    composer.updateRememberedValue(o5)
                }
                composeIn(composer) { BiometricSetupScreen(first, o5 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            9 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(1621508709, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:222)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 0)
                    composer.updateRememberedValue(o4)
                }
                // The callback built with 0 becomes the first argument of the unlock screen and
                // the one built with 1 becomes the second.
                val first = o4 as () -> Unit

                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    o5 = NavigateLambda(x, 1)
                    composer.updateRememberedValue(o5)
                }
                // The unlock screen (the compiled call names it LoginScreen): unlocked -> Main,
                // fallback -> Login, both popping BiometricUnlock.
                composeIn(composer) { BiometricUnlockScreen(first, o5 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // The main screen gets seven callbacks. Each is remembered in its own slot, keyed only
            // on the controller instance, so all seven are reused until the controller changes.
            10 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-137851162, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:238)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavParamActionLambda(x, 0)
                    composer.updateRememberedValue(o4)
                }
                // NavParamActionLambda(x, 0) is passed as a two-argument callback with untyped
                // parameters.
                val openChat = o4 as (Any?, Any?) -> Unit

                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    // A NavHostContentLambda of kind 15 has no drawing case, so calling it runs
                    // the else branch. There, its four arguments become callId, userId, isVideo
                    // and isIncoming, and the controller navigates to a Call route. For example,
                    // startCall("c1", "u1", true, false) builds NavRoutes.Call("c1", "u1", true,
                    // false).
                    o5 = NavHostContentLambda(x, 15)
                    composer.updateRememberedValue(o5)
                }
                // The cast to a String, String, Boolean, Boolean function type is unchecked
                // because generic types are erased. It still works, since the class implements the
                // four-argument Any? function type and its invoke returns Unit on every path.
                val startCall = o5 as (String, String, Boolean, Boolean) -> Unit

                val changedInstance2 = composer.changedInstance(x)
                var o6 = composer.rememberedValue()
                if (changedInstance2 || o6 === Composer.Empty) {
                    o6 = NavigateLambda(x, 6)
                    composer.updateRememberedValue(o6)
                }
                val action6 = o6 as () -> Unit

                // The callbacks built with 6 to 10 follow the same controller-keyed remember
                // pattern, one slot each, in ascending order.
                val changedInstance3 = composer.changedInstance(x)
                var o7 = composer.rememberedValue()
                if (changedInstance3 || o7 === Composer.Empty) {
                    o7 = NavigateLambda(x, 7)
                    composer.updateRememberedValue(o7)
                }
                val action7 = o7 as () -> Unit

                val changedInstance4 = composer.changedInstance(x)
                var o8 = composer.rememberedValue()
                if (changedInstance4 || o8 === Composer.Empty) {
                    o8 = NavigateLambda(x, 8)
                    composer.updateRememberedValue(o8)
                }
                val action8 = o8 as () -> Unit

                val changedInstance5 = composer.changedInstance(x)
                var o9 = composer.rememberedValue()
                if (changedInstance5 || o9 === Composer.Empty) {
                    o9 = NavigateLambda(x, 9)
                    composer.updateRememberedValue(o9)
                }
                val action9 = o9 as () -> Unit

                val changedInstance6 = composer.changedInstance(x)
                var o10 = composer.rememberedValue()
                if (changedInstance6 || o10 === Composer.Empty) {
                    o10 = NavigateLambda(x, 10)
                    composer.updateRememberedValue(o10)
                }

                // MainScreen takes its arguments by position: the chat opener, the call starter,
                // then the callbacks built with 6, 7, 8, 9 and 10 in that order.
                composeIn(composer) { MainScreen(openChat, startCall, action6, action7, action8, action9, o10 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            11 -> {
                val backStackEntry = arg1 as NavBackStackEntry
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-1897211033, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:277)")
                }
                // The whole Chat route is kept, not only its fields, because two of the remembered
                // lambdas are built with it and keyed on it.
                val chat = backStackEntry.toRoute<NavRoutes.Chat>()

                val chatId = chat.chatId
                val userId = chat.userId

                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 16)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                // Here the chat route, compared by equals through changed, and the controller
                // instance are both keys. The operands are in the opposite order from the next
                // block, and because or evaluates both sides, each call still takes its own slot
                // on every pass.
                val z = composer.changed(chat) or composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (z || o5 === Composer.Empty) {
                    o5 = UiLambda(3, x, chat)
                    composer.updateRememberedValue(o5)
                }
                val chatAction = o5 as (Any?, Any?, Any?) -> Unit

                // ActionThunk(9, …) is rebuilt under the same two keys, so a new chat route
                // replaces both this thunk and the UiLambda above it.
                val z1 = composer.changedInstance(x) or composer.changed(chat)
                var o6 = composer.rememberedValue()
                if (z1 || o6 === Composer.Empty) {
                    o6 = ActionThunk(9, x, chat)
                    composer.updateRememberedValue(o6)
                }
                val routeAction = o6 as () -> Unit

                // StaticActionLambda(7) has no key, so it is created on the first composition and
                // kept for as long as this slot lives, whatever the controller or route.
                var o7 = composer.rememberedValue()
                if (o7 === Composer.Empty) {
                    o7 = StaticActionLambda(7)
                    composer.updateRememberedValue(o7)
                }
                // The compiled call passed flags 196608 (onNavigateToGroupInfo static); the
                // composable call below computes its own flags.
                composeIn(composer) { ChatScreen(chatId, userId, onBack, chatAction, routeAction, o7 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            12 -> {
                val backStackEntry = arg1 as NavBackStackEntry
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(638396392, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:301)")
                }
                // The route itself is not a remember key here. The only remembered value is the
                // back callback, and it depends just on the controller.
                val call = backStackEntry.toRoute<NavRoutes.Call>()

                val callId = call.callId
                val userId = call.userId
                val isVideo = call.isVideo
                val isIncoming = call.isIncoming
                // All five fields, including autoAnswer, are read from the decoded route and
                // passed straight to CallScreen.
                val autoAnswer = call.autoAnswer

                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 11)
                    composer.updateRememberedValue(o4)
                }
                composeIn(composer) { CallScreen(callId, userId, isVideo, isIncoming, autoAnswer, o4 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // Three callbacks are remembered in order: back, a two-argument chat opener, and the
            // one built with 21. NewChatScreen receives them in that order.
            13 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(-1120963479, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:314)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 20)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    o5 = NavParamActionLambda(x, 2)
                    composer.updateRememberedValue(o5)
                }
                val openChat = o5 as (Any?, Any?) -> Unit

                val changedInstance2 = composer.changedInstance(x)
                var o6 = composer.rememberedValue()
                if (changedInstance2 || o6 === Composer.Empty) {
                    o6 = NavigateLambda(x, 21)
                    composer.updateRememberedValue(o6)
                }
                // openChat is cast to an untyped two-argument callback, so the screen's argument
                // types are not checked when it calls it.
                composeIn(composer) { NewChatScreen(onBack, openChat, o6 as () -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            // Two callbacks are remembered: a back action and a one-argument dispatcher.
            14 -> {
                val composer = arg2 as Composer
                val localInt = arg3 as Int
                if (isTraceInProgress()) {
                    traceEventStart(1414643946, localInt, -1,
                        "com.tortara.app.ui.navigation.TypexNavHost.<anonymous>.<anonymous>.<anonymous> (TypexNavHost.kt:329)")
                }
                val x = this.navController

                val changedInstance = composer.changedInstance(x)
                var o4 = composer.rememberedValue()
                if (changedInstance || o4 === Composer.Empty) {
                    o4 = NavigateLambda(x, 2)
                    composer.updateRememberedValue(o4)
                }
                val onBack = o4 as () -> Unit

                val changedInstance1 = composer.changedInstance(x)
                var o5 = composer.rememberedValue()
                if (changedInstance1 || o5 === Composer.Empty) {
                    // DispatchingLambda is cast to (Any?) -> Unit, so SettingsListHost gets a
                    // one-parameter callback that forwards whatever value the screen passes.
                    o5 = DispatchingLambda(x, 6)
                    composer.updateRememberedValue(o5)
                }
                // Both callbacks keep their identity across recompositions until the controller
                // instance changes.
                composeIn(composer) { SettingsListHost(onBack, o5 as (Any?) -> Unit) }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            else -> {
                // Here the arguments are call parameters, not composition arguments. A value that
                // is not a String, or not a Boolean, at the expected position throws
                // ClassCastException before any navigation happens.
                val callId = arg0 as String
                val userId = arg1 as String
                val isVideo = arg2 as Boolean
                val isIncoming = arg3 as Boolean

                // The route is built from four values only. autoAnswer, which the kind 12 branch
                // reads from a Call route, is not passed here.
                val call = NavRoutes.Call(callId, userId, isVideo, isIncoming)

                // The navigation options come from NavBuilderLambda(17). This branch draws nothing
                // and, like the others, ends by returning Unit.
                this.navController.navigate(call, NavBuilderLambda(17) as NavOptionsBuilder.() -> Unit)
            }
        }
        // Returning Unit from every path matches both the Any? result of the implemented function
        // type and the Unit result that callers cast this object to.
        return Unit
    }
}
