/*
 * Draws the create-group card of the new-chat screen, in accent tint, with title and hint from
 * string resources; a tap runs onSelect.
 */
package app.ui.menu

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.newchat.NewChatActionCard
import app.ui.theme.AppColors
import com.tortara.app.R

/** New-chat action row; [kind] 5 is the create-group card that runs [onSelect]. */
class ActionMenuLambda(private val onSelect: () -> Unit, private val kind: Int) {
    @Composable
    operator fun invoke() {
        // onSelect goes straight in as the card's click handler.
        NewChatActionCard(
            icon = Icons.Default.Groups,
            title = stringResource(R.string.new_group_screen_title),
            subtitle = stringResource(R.string.new_group_step_members_hint),
            tintColor = AppColors.accent,
            onClick = onSelect,
        )
    }
}
