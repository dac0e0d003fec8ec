/*
 * Renders one blocked-user row as a Material 3 list item: the display name as headline, an avatar
 * on the left, and an unblock text button on the right. The button sends the row's user id to the
 * view model's unblock call.
 */
package app.ui.screens2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.res.stringResource
import com.tortara.app.R
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.compose.AvatarImage
import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel

@Composable
fun ColumnScope.BlockedUserCardContent(user: BlockedUser, viewModel: BlockedUsersViewModel) {
    // The container is transparent so the card behind the row shows through. take(1) on an empty
    // displayName gives an empty string, so the avatar's fallback letter is then blank.
    ListItem(
        headlineContent = { Text(user.displayName) },
        leadingContent = {
            AvatarImage(
                user.avatar,
                user.displayName.take(1).uppercase(),
                Modifier,
                40.dp
            )
        },
        trailingContent = {
            BlockedUserTrailing(
                user,
                viewModel
            )
        },
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent,
        )
    )
}

/** Trailing unblock button of a blocked-user row. */
@Composable
fun BlockedUserTrailing(user: BlockedUser, viewModel: BlockedUsersViewModel) {
    // Only the user id leaves this row, and the click itself does not remove the row.
    TextButton(onClick = { viewModel.unblock(user.userId) }) { Text(stringResource(R.string.action_unblock)) }
}
