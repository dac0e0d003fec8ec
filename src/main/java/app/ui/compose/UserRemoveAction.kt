package app.ui.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.tortara.app.R
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import settings.SettingOption

/**
 * Confirm actions of the group-member and settings dialogs, chosen by [kind]: 5 invites the user
 * [first] to the group, 6 removes the member held in the state [first]; 7 makes the account anonymous and
 * toasts the outcome in the context [second]; 8 applies the theme option [first]. Each closes its
 * dialog by setting the Boolean state it holds to false.
 */
class UserRemoveAction(
    private val viewModel: Any,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            5 -> {
                (viewModel as GroupInfoViewModel).invite((first as User).id)
                (second as MutableState<Boolean>).value = false
            }
            6 -> {
                val member = (first as MutableState<*>).value as GroupMemberEntity?
                if (member != null) (viewModel as GroupInfoViewModel).removeMember(member.memberId)
                (second as MutableState<Boolean>).value = false
            }
            7 -> {
                val context = second as Context
                (first as MutableState<Boolean>).value = false
                (viewModel as SettingsViewModel).makeAnonymous { ok ->
                    Toast.makeText(context, context.getString(if (ok) R.string.toast_on else R.string.toast_off), Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                (viewModel as SettingsViewModel).setThemeMode(first as SettingOption)
                (second as MutableState<Boolean>).value = false
            }
        }
    }
}
