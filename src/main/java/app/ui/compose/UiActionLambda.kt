/*
 * Packs a UI action into one reusable () -> Unit object: a numeric kind picks the branch invoke
 * runs, and four untyped slots carry the states, view models, scopes and callbacks that branch
 * needs. The typed constructors fix the slot layout for kinds 0, 3 and 7. The two generic ones
 * take the kind as an argument and route owner, first and second into target, secondValue and
 * callback. invoke casts each slot back to the type its branch expects, so a slot of the wrong
 * type fails with a ClassCastException only when the action runs.
 */
package app.ui.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tortara.app.ui.viewmodel.BiometricViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.EditProfileViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import com.tortara.app.domain.model.User
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.PersistableBundle
import app.ui.home.SheetActionCoroutine
import app.ui.screens2.ToastShower
import com.tortara.app.ui.navigation.NavRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Private, so callers must go through one of the constructors below, which decide which argument
 * lands in which slot.
 */
class UiActionLambda private constructor(
    private val kind: Int,
    private val firstState: MutableState<*>,
    private val target: Any?,
    private val callback: Any?,
    private val secondValue: Any?,
) : () -> Unit {

    /**
     * Kind 0 layout: contactsState goes to callback and sharedText goes to secondValue, the
     * reverse of their parameter order.
     */
    constructor(
            showActionSheet: MutableState<String>,
            showContactList: MutableState<String>,
            sharedText: MutableState<String>,
            contactsState: MutableState<String?>,
    ) : this(
            kind = 0,
            firstState = showActionSheet,
            target = showContactList,
            callback = contactsState,
            secondValue = sharedText,
    )

    /**
     * Kind 3 layout: the Boolean state fills firstState, the view model fills target, the list
     * fills callback and the names fill secondValue.
     */
    constructor(
            chatViewModel: ChatViewModel,
            contactNames: List<String>,
            selectedKeysState: androidx.compose.runtime.MutableState<Boolean>,
            selectModeState: SnapshotStateList<String>,
    ) : this(
            kind = 3,
            firstState = selectedKeysState,
            target = chatViewModel,
            callback = selectModeState,
            secondValue = contactNames,
    )

    /**
     * Kind 7 layout: the view model sits in callback, while the three text states fill the other
     * slots.
     */
    constructor(
            editProfileViewModel: EditProfileViewModel,
            name: MutableState<String>,
            description: MutableState<String>,
            homepage: MutableState<String>,
    ) : this(
            kind = 7,
            firstState = name,
            target = description,
            callback = editProfileViewModel,
            secondValue = homepage,
    )

    /**
     * Generic form with the state second. Note the crossover: first is stored in secondValue and
     * second in callback. For kind 8, for example, first is the copied string and second the
     * HapticFeedback.
     */
    constructor(
            owner: Any?,
            state: MutableState<*>,
            first: Any?,
            second: Any?,
            kind: Int,
    ) : this(kind, state, owner, second, first)

    /**
     * Same slot mapping as the form above, with the state passed fourth; only the argument order
     * differs.
     */
    constructor(
            owner: Any?,
            first: Any?,
            second: Any?,
            state: MutableState<*>,
            kind: Int,
    ) : this(kind, state, owner, second, first)

    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Any kind without its own branch falls through to else, which then casts its slots for
        // account-data deletion.
        when (kind) {
            0 -> {
                val showActionSheet = firstState as androidx.compose.runtime.MutableState<String>
                val showContactList = target as androidx.compose.runtime.MutableState<String>
                val sharedText = secondValue as androidx.compose.runtime.MutableState<String>
                val contactsState = callback as androidx.compose.runtime.MutableState<String?>

                // Opens the "pin" action sheet and resets the contact list, the shared text and
                // the contacts selection together.
                showActionSheet.value = "pin"
                showContactList.value = ""
                sharedText.value = ""
                contactsState.value = null
            }
            1 -> {
                val showNetworkWarningState = firstState as MutableState<Boolean>
                val prefs = target as SharedPreferences
                val proxyEnabled = callback as androidx.compose.runtime.State<Boolean>
                val navController = secondValue as NavController

                // apply() writes the flag asynchronously, so code that reads it at once in the
                // same process still sees it through the in-memory preferences.
                prefs.edit().putBoolean("eula_accepted", true).apply()
                showNetworkWarningState.value = true
                // Goes to Main when proxyEnabled is true, otherwise to Login. Popping Eula
                // inclusively removes it from the back stack, so Back cannot return to it.
                navController.navigate(
                        if (proxyEnabled.value) NavRoutes.Main else NavRoutes.Login
                ) {
                    popUpTo(NavRoutes.Eula) { inclusive = true }
                }
            }
            2 -> {
                // With no activity the branch does nothing, so neither callback nor error message
                // fires.
                val activity = target as FragmentActivity?
                if (activity != null) {
                    (secondValue as BiometricViewModel).enableBiometric(
                            activity,
                            callback as () -> Unit,
                            { message: String -> (firstState as MutableState<Any?>).value = message },
                    )
                }
            }
            3 -> {
                val selectedKeysState = firstState as androidx.compose.runtime.MutableState<Boolean>
                val chatViewModel = target as ChatViewModel
                val selectModeState = callback as SnapshotStateList<*>
                val contactNames = secondValue as List<String>
                // Deletes the named entries first, then leaves selection mode by setting the flag
                // false and emptying the selection list.
                chatViewModel.deleteSelectedForMe(contactNames)
                selectedKeysState.value = false
                selectModeState.clear()
            }
            4 -> {
                // Hides the keyboard when a controller exists and force-clears focus before
                // submitting. The text is trimmed, so "  hi " is passed on as "hi".
                val keyboardController = target as SoftwareKeyboardController?
                keyboardController?.hide()
                (secondValue as FocusManager).clearFocus(true)
                val trimmed = (firstState as MutableState<String>).value.trim()
                (callback as (String) -> Unit).invoke(trimmed)
            }
            5 -> {
                val contactToDeleteState = firstState as MutableState<User?>
                val homeViewModel = target as HomeViewModel
                val onProfileSelect = callback as String
                val contactToDelete = secondValue as User

                // Blocks by the user's id, then sets the state to null, which clears the pending
                // contact.
                homeViewModel.blockContact(contactToDelete.id, onProfileSelect)
                contactToDeleteState.value = null
            }
            6 -> {
                val homeViewModel = callback as HomeViewModel
                val sheetState = secondValue as SheetState
                (target as CoroutineScope).launch(
                        block = SheetActionCoroutine(sheetState, homeViewModel, firstState)
                )
            }
            7 -> {
                val nameVal = (firstState as MutableState<String>).value
                val descVal = (target as MutableState<String>).value
                val homepageVal = (secondValue as MutableState<String>).value
                (callback as EditProfileViewModel).saveProfile(nameVal, descVal, homepageVal)
            }
            8 -> {
                val clipboard = (target as Context).getSystemService("clipboard") as ClipboardManager
                // The extras are attached to the clip's description before setPrimaryClip, so the
                // sensitive flag travels with the clip. Afterwards the flag state is set true and
                // a long-press haptic confirms the copy.
                val data = ClipData.newPlainText("quant address", secondValue as String)
                // Hide the copied value from clipboard previews on Android 13+
                if (Build.VERSION.SDK_INT >= 33) {
                    val description = data.description
                    val bundle = PersistableBundle()
                    bundle.putBoolean("android.content.extra.IS_SENSITIVE", true)
                    description.extras = bundle
                }
                clipboard.setPrimaryClip(data)
                (firstState as MutableState<Boolean>).value = true
                (callback as HapticFeedback).performHapticFeedback(HapticFeedbackType.LongPress)
            }
            9 -> {
                (firstState as MutableState<Boolean>).value = false
                val onDeleted = secondValue as () -> Unit
                // Errors from deletion are routed to ToastShower built with the context and 0; the
                // dialog flag is cleared before deletion starts.
                val onError = ToastShower(callback as Context, 0)
                (target as SettingsViewModel).deleteAccount(onDeleted, onError)
            }
            else -> {
                // onDeleteAllData runs inside the coroutine after deleteAllData returns, not when
                // invoke returns.
                val settingsViewModel = secondValue as SettingsViewModel
                val onDeleteAllData = callback as () -> Unit
                // The confirm dialog closes first; the callback runs once all data is deleted.
                (firstState as MutableState<Boolean>).value = false
                (target as CoroutineScope).launch {
                    settingsViewModel.deleteAllData()
                    onDeleteAllData()
                }
            }
        }
    }
}
