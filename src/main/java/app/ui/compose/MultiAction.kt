/*
 * Runs one of several screens' click actions, chosen by kind, using three untyped captured values
 * whose meaning depends on kind; invoke casts them. Kinds 0 to 11 call into a view model, a
 * callback or an Android service and return Unit. Many of them then hide a dialog by writing false
 * to a visibility state. Any other kind returns a message string built from the captured values.
 * The two constructors store the same fields but take captured2 and captured3 in a different
 * order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.dispatch.NavBuilderLambda
import app.ui.screens.BiometricLoginCallback
import app.ui.screens2.ToastShower
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import kotlinx.datetime.internal.format.parser.AssignableField
import settings.SettingOption

/**
 * Click actions for several screens; [kind] selects which one runs.
 */
class MultiAction : () -> Any {
    /**
     * Kinds 0 to 11 have their own branches. Any other value reaches the string-building branch.
     */
    val kind: Int
    val captured1: Any?
    val captured2: Any?
    val captured3: Any?

    constructor(
        captured1: Any?,
        captured2: () -> Unit,
        captured3: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.captured1 = captured1
        this.captured2 = captured2
        this.captured3 = captured3
    }

    /**
     * This constructor takes captured3 before captured2, so callers must pass arguments in that
     * order.
     */
    constructor(
        captured1: Any?,
        captured3: Any?,
        captured2: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.captured1 = captured1
        this.captured3 = captured3
        this.captured2 = captured2
    }

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                // With a null activity, biometrics are not enabled and the branch still returns
                // Unit.
                val activity = captured1 as FragmentActivity?
                if (activity != null) {
                    // A NavBuilderLambda built with 8 goes in as the third argument, after the
                    // activity and the captured2 callback.
                    val biometricCallback = NavBuilderLambda(8)
                    (captured3 as AppLockSetupViewModel).enableBiometric(
                        activity,
                        captured2 as () -> Unit,
                        biometricCallback
                    )
                }
                Unit
            }
            1 -> {
                val pin = captured1 as String
                // The "<" key runs captured2. Any other key string, such as "7", is passed to
                // captured3.
                if (pin == "<") {
                    (captured2 as () -> Unit).invoke()
                } else {
                    (captured3 as (String) -> Unit).invoke(pin)
                }
                Unit
            }
            2 -> {
                // The callback wraps captured2 and the context. biometricLogin receives it, so the
                // result comes back later through the callback.
                val biometricCallback = BiometricLoginCallback(
                    captured2 as () -> Unit,
                    captured3 as Context
                )
                (captured1 as AuthViewModel).biometricLogin(biometricCallback)
                Unit
            }
            3 -> {
                val ctx = captured1 as Context
                // 0 is PackageManager.PERMISSION_GRANTED. If permission is granted, recording
                // starts at once. Otherwise the launcher asks for RECORD_AUDIO, and this call does
                // not start recording.
                if (ContextCompat.checkSelfPermission(ctx, "android.permission.RECORD_AUDIO") == 0) {
                    (captured3 as ChatViewModel).startRecording(ctx)
                } else {
                    (captured2 as ActivityResultLauncher<String>).launch("android.permission.RECORD_AUDIO")
                }
                Unit
            }
            4 -> {
                val inputState = captured3 as MutableState<Any?>
                // Blank input such as "   " sends nothing and leaves both states alone. Any other
                // input is sent, then the field is cleared and the emoji panel is hidden.
                if (!(inputState.value as String).isBlank()) {
                    val msg = inputState.value as String
                    (captured1 as ChatViewModel).sendMessage(msg)
                    inputState.value = ""
                    val uiStateFalse = false
                    val emojiVisibleState = captured2 as MutableState<Any?>
                    emojiVisibleState.value = uiStateFalse
                }
                Unit
            }
            5 -> {
                // The user is invited by id, then the dialog is hidden.
                val userId = (captured3 as User).id
                (captured1 as GroupInfoViewModel).invite(userId)
                val visibleState = captured2 as MutableState<Any?>
                visibleState.value = false
                Unit
            }
            6 -> {
                // The current text goes to rename as it is, with no blank check in this branch.
                val newName = ((captured3 as MutableState<Any?>).value as String)
                (captured1 as GroupInfoViewModel).rename(newName)
                val visibleState = captured2 as MutableState<Any?>
                visibleState.value = false
                Unit
            }
            7 -> {
                // The dialog is hidden before makeAnonymous runs. The toast shower built from the
                // context and 1 is passed in for it to use.
                val deleteVisibleState = captured3 as MutableState<Any?>
                deleteVisibleState.value = false
                val ctx = captured2 as Context
                val hideStarsToast = ToastShower(ctx, 1)
                val viewModel = captured1 as SettingsViewModel
                viewModel.makeAnonymous(hideStarsToast)
                Unit
            }
            8 -> {
                (captured1 as SettingsViewModel).setThemeMode(captured3 as SettingOption)
                val optionsVisibleState = captured2 as MutableState<Any?>
                optionsVisibleState.value = false
                Unit
            }
            9 -> {
                (captured1 as SettingsViewModel).setLanguage(captured3 as String)
                val languagesVisibleState = captured2 as MutableState<Any?>
                languagesVisibleState.value = false
                Unit
            }
            10 -> {
                // createGroup gets the current name and the callback. This branch changes no
                // visibility state.
                val roomNameState = captured2 as MutableState<Any?>
                val groupName = roomNameState.value as String
                val groupCallback = captured3 as (String) -> Unit
                (captured1 as CreateGroupViewModel).createGroup(groupName, groupCallback)
                Unit
            }
            11 -> {
                // The state is only read here. Blank text copies nothing and shows no toast.
                val hiddenState = captured2 as State<Any?>
                if (!(hiddenState.value as String).isBlank()) {
                    val ctx = captured1 as Context
                    val cm = ctx.getSystemService("clipboard") as ClipboardManager
                    val clip = ClipData.newPlainText("safety number", hiddenState.value as String)
                    // From API 33, the IS_SENSITIVE extra marks the clip as sensitive, so system
                    // clipboard previews hide its content.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val extra = clip.description
                        val bundle = PersistableBundle()
                        bundle.putBoolean("android.content.extra.IS_SENSITIVE", true)
                        extra.extras = bundle
                    }
                    cm.setPrimaryClip(clip)
                    // 0 is Toast.LENGTH_SHORT, and captured3 supplies the toast text.
                    Toast.makeText(ctx, captured3 as String, 0).show()
                }
                Unit
            }
            else -> {
                // This branch returns the built String instead of Unit.
                StringBuilder("Attempting to assign conflicting values '")
                    .append(captured1)
                    .append("' and '")
                    .append(captured3 as String?)
                    .append("' to field '")
                    .append((captured2 as AssignableField<*, *>).name)
                    .append('\'')
                    .toString()
            }
        }
    }
}
