/*
 * Packs an action code and up to five captured values into a no-argument callback that forwards
 * them to view models or Compose state. Each constructor fills the same generic fields, and invoke
 * casts them back according to the action, so a mismatched pairing fails with a
 * ClassCastException. Action 2 returns a Boolean form check, and every other action starts
 * view-model work and returns Unit.
 */
package app.ui.callbacks

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.ui.chats.ContactRequestCallback
import app.ui.compose.MultiAction
import app.ui.screens.MultiLambda
import app.serialization.DispatchingLambda
import app.ui.screens2.ToastOnResult
import app.validation.InputValidator
import app.validation.ValidationState
import com.tortara.app.data.ContactRequestManager
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.BiometricViewModel
import com.tortara.app.ui.viewmodel.ChatListViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ContactRequestViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * The return type is Any so that the Boolean of action 2 and the Unit of every other action share
 * one signature.
 */
class ViewModelActionLambda : () -> Any {
    val action: Int
    val receiver: Any?
    val subject: Any?
    val extra: Any?
    val message: Any?
    val context: Any?

    constructor(
        activity: FragmentActivity?,
        biometricViewModel: BiometricViewModel,
        authViewModel: AuthViewModel,
        onUnlocked: () -> Unit,
        context: Context
    ) {
        // This constructor always selects action 1, which is the layout that the biometric branch
        // reads.
        action = 1
        receiver = activity
        subject = biometricViewModel
        extra = authViewModel
        message = onUnlocked
        this.context = context
    }

    /**
     * The arguments are assigned by name, not by position, so the message and extra Strings land
     * in their matching fields.
     */
    constructor(
        viewModel: ViewModel,
        subject: Any?,
        context: Context,
        message: String,
        extra: String,
        action: Int
    ) {
        this.action = action
        receiver = viewModel
        this.subject = subject
        this.context = context
        this.message = message
        this.extra = extra
    }

    /**
     * This general constructor stores every argument in the field of the same name.
     */
    constructor(
        receiver: Any?,
        subject: Any?,
        extra: Any?,
        context: Any?,
        message: Any?,
        action: Int
    ) {
        this.action = action
        this.receiver = receiver
        this.subject = subject
        this.extra = extra
        this.context = context
        this.message = message
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): Any {
        return when (action) {
            0 -> {
                // Accepts the pending request by id, passing a DispatchingLambda on the
                // MainActivity in extra and a ViewActionLambda that toasts message through
                // context.
                val pending = subject as ContactRequestManager.Pending
                (receiver as ContactRequestViewModel).respond(
                    pending.requestId,
                    true,
                    DispatchingLambda(extra as MainActivity, 2) as (String) -> Unit,
                    ViewActionLambda(
                        0,
                        context as Context,
                        message as String
                    )
                )
                Unit
            }
            1 -> {
                // With a null activity, authentication is skipped and the branch still returns
                // Unit.
                val activity = receiver as FragmentActivity?
                if (activity != null) {
                    (subject as BiometricViewModel).authenticate(
                        activity,
                        MultiAction(
                            extra as AuthViewModel,
                            message as () -> Unit,
                            context as Context,
                            2
                        ),
                        MultiLambda(4)
                    )
                }
                Unit
            }
            2 -> {
                val first = receiver as MutableState<String>
                val second = subject as MutableState<String>
                val validation = (extra as State<ValidationState?>).value
                // Checks pass only if the first field has 3 or more non-blank characters, the
                // second has 2 or more, validation is present and valid, and InputValidator
                // accepts the pair. A first value "ab" returns false before the later checks run.
                first.value.isNotBlank() && first.value.length >= 3 &&
                    second.value.isNotBlank() && second.value.length >= 2 &&
                    validation != null && validation.isValid &&
                    InputValidator.validatePair(
                        (context as MutableState<String>).value,
                        (message as MutableState<String>).value
                    )
            }
            3 -> {
                // With selection [a, b, c] and receiver holding only message a, id a is deleted
                // for everyone and [b, c] only for me.
                val everyoneIds = (receiver as ArrayList<DecryptedMessage>).map { it.id }
                // Selected messages not deletable for everyone are only deleted locally
                val forMeIds = (subject as List<String>) - everyoneIds.toSet()
                val chatViewModel = extra as ChatViewModel
                chatViewModel.deleteSelectedForEveryone(everyoneIds)
                // The for-me call is skipped when every selected id was deletable for everyone.
                // The flag is then cleared and the selection emptied in both cases.
                if (forMeIds.isNotEmpty()) {
                    chatViewModel.deleteSelectedForMe(forMeIds)
                }
                (context as MutableState<Boolean>).value = false
                (message as SnapshotStateList<*>).clear()
                Unit
            }
            4 -> {
                // Joins the previewed group by its handle. Action 5 does the same through
                // NewChatViewModel, passing 5 instead of 0 to ContactRequestCallback.
                val handle = (subject as GroupRepositoryImpl.GroupInvitePreview).handle
                (receiver as ChatListViewModel).requestJoinGroup(
                    handle,
                    ContactRequestCallback(
                        context as Context,
                        message as String,
                        0,
                        extra as String
                    )
                )
                Unit
            }
            5 -> {
                val handle = (subject as GroupRepositoryImpl.GroupInvitePreview).handle
                (receiver as NewChatViewModel).requestJoinGroup(
                    handle,
                    ContactRequestCallback(
                        context as Context,
                        message as String,
                        5,
                        extra as String
                    )
                )
                Unit
            }
            else -> {
                // Sends the address as it is at invoke time. The result callback also receives the
                // address state itself.
                val addressState = subject as MutableState<String>
                val address = addressState.value
                (receiver as NewChatViewModel).sendContactRequestByAddress(
                    address,
                    ToastOnResult(
                        context as Context,
                        message as String,
                        extra as String,
                        addressState,
                        2
                    ) as (Boolean) -> Unit
                )
                Unit
            }
        }
    }
}
