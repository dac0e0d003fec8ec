package app.ui.screens.group

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.ui.viewmodel.GroupInfoViewModel

/** A tappable settings row of the group-info screen. */
@Composable
fun groupSettingRow(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** A labelled switch row of the group-info screen. */
@Composable
fun groupToggleRow(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onToggle)
    }
}

/** Kind 0 sets whether the roster is visible to all, kind 1 whether sender names show in the chat. */
class GroupToggleAction(private val model: GroupInfoViewModel, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (kind == 0) model.setRosterVisible(checked) else model.setShowSenderIdentity(checked)
    }
}

/** Kind 0 makes [member] an admin, any other kind removes it from the group. */
class MemberAction(
    private val model: GroupInfoViewModel,
    private val member: GroupMemberEntity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) model.setRole(member.memberId, "ADMIN") else model.removeMember(member.memberId)
    }
}

/** Kind 0 leaves the group, any other kind closes it; on success [message] is shown and [onBack] runs. */
class GroupExitAction(
    private val model: GroupInfoViewModel,
    private val onBack: () -> Unit,
    private val context: Context,
    private val message: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val onDone = {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            onBack()
        }
        if (kind == 0) model.leave(onDone) else model.close(onDone)
    }
}
