/*
 * Runs the confirm action of one of three dialogs, chosen by which constructor built the object.
 * Each constructor fixes kind and spreads its arguments over the shared untyped param fields and
 * viewData, and invoke casts them back according to kind. Kind 0 checks a PIN against a minimum
 * length and its confirmation, then saves it and runs the completion callback. Kind 1 files a
 * contact report and closes the dialog. Kind 2 marks loading, clears the error and launches the
 * license coroutine. A field means something different under each kind, so reading it under the
 * wrong kind fails its cast.
 */
package app.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import app.license.screen.LicenseMessageCoroutine
import app.ui.chats.ContactRequestCallback
import com.tortara.app.domain.model.User
import com.tortara.app.ui.screens.license.LicenseViewModel
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Confirm actions of the app-lock PIN setup, the contact report and the license dialogs,
 * selected by [kind].
 */
class DialogAction : () -> Unit {
    /**
     * Only the constructors set this: 0 for PIN setup, 1 for the contact report and 2 for the
     * license. invoke takes any value other than 0 or 1 to the license branch.
     */
    val kind: Int
    /**
     * The param fields hold different types for each kind. The constructor assignments below are
     * the only record of which argument lands in which field.
     */
    val param3: Any?
    val param4: Any?
    val param1: Any?
    val param5: Any?
    val param2: Any?
    val param6: Any?
    val viewData: MutableState<Any?>

    /**
     * Contact report: viewData is the dialog's state, which invoke sets to null once the report is
     * filed.
     */
    constructor(
        viewModel: HomeViewModel,
        user: User,
        reason: String,
        context: Context,
        message: String,
        errorMessage: String,
        state: MutableState<Any?>
    ) {
        this.kind = 1
        this.param3 = viewModel
        this.param4 = user
        this.param1 = reason
        this.param5 = context
        this.param2 = message
        this.param6 = errorMessage
        this.viewData = state
    }

    /**
     * License dialog: viewData is the loading flag. Arguments are not stored in parameter order;
     * for example, context goes to param3 and the view model to param2.
     */
    constructor(
        scope: CoroutineScope,
        loadingState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        viewModel: LicenseViewModel,
        context: Context,
        valueState: MutableState<Any?>,
        otherState: MutableState<Any?>
    ) {
        this.kind = 2
        this.param1 = scope
        this.viewData = loadingState
        this.param5 = errorState
        this.param2 = viewModel
        this.param3 = context
        this.param6 = valueState
        this.param4 = otherState
    }

    /**
     * PIN setup: viewData holds the entered PIN, param6 the confirmation state and param5 the
     * error state.
     */
    constructor(
        tooShortMessage: String,
        mismatchMessage: String,
        viewModel: AppLockSetupViewModel,
        onDone: () -> Unit,
        pinState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        confirmState: MutableState<Any?>
    ) {
        this.kind = 0
        this.param1 = tooShortMessage
        this.param2 = mismatchMessage
        this.param3 = viewModel
        this.param4 = onDone
        this.viewData = pinState
        this.param5 = errorState
        this.param6 = confirmState
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val pinState = viewData
                val length = (pinState.value as String).length
                val errorState = param5 as MutableState<Any?>
                // A PIN shorter than 4 characters, such as "123", gets the too-short message and
                // nothing is saved. The mismatch test runs only once the length passes.
                if (length < 4) {
                    errorState.value = param1 as String
                } else if ((pinState.value as String) != ((param6 as MutableState<Any?>).value as String)) {
                    errorState.value = param2 as String
                } else {
                    // Only a PIN of at least 4 characters that equals the confirmation reaches
                    // setPin and then onDone. This branch leaves the error state as it was.
                    val pin = pinState.value as String
                    (param3 as AppLockSetupViewModel).setPin(pin)
                    (param4 as () -> Unit).invoke()
                }
            }
            1 -> {
                val userId = (param4 as User).id
                val message = param2 as String
                val errorMessage = param6 as String
                val context = param5 as Context
                // The callback gets the context, both messages and the constant 2. reportContact
                // receives it, so the result is delivered through the callback rather than
                // returned here.
                val callback = ContactRequestCallback(context, message, 2, errorMessage)
                (param3 as HomeViewModel).reportContact(userId, param1 as String, callback)
                // The dialog closes right after reportContact returns, without waiting for the
                // report's outcome.
                viewData.value = null
            }
            else -> {
                val loadingState = viewData
                // Loading is set and the old error cleared to an empty string before launch, so an
                // earlier error does not stay visible during the new attempt.
                loadingState.value = true
                val errorState = param5 as MutableState<Any?>
                errorState.value = ""
                val viewModel = param2 as LicenseViewModel
                val valueState = param6 as MutableState<Any?>
                val otherState = param4 as MutableState<Any?>
                val context = param3 as Context
                // The coroutine gets the same state objects, so whatever it writes to them reaches
                // the UI directly. launch returns at once and invoke does not wait.
                val coroutine = LicenseMessageCoroutine(
                    viewModel,
                    context,
                    valueState as MutableState<String>,
                    otherState as MutableState<Boolean>,
                    errorState as MutableState<String>,
                    loadingState as MutableState<Boolean>
                )
                (param1 as CoroutineScope).launch(block = coroutine)
            }
        }
    }
}
