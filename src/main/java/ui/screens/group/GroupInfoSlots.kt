/*
 * Holds the group-info screen's fixed composable slots as shared lambda instances. Each one reads
 * only string resources and the theme, so a single instance can serve every composition. @JvmField
 * exposes each lambda as a plain static field with no getter.
 */
package ui.screens.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

/**
 * Composable slots of the group-info screen that capture nothing: top bar, copy-code icon and the
 * button labels. (guess) Labels are taken from the named resources closest to each button's action.
 */
object GroupInfoSlots {
    @JvmField
    val title: @Composable () -> Unit = { Text(stringResource(R.string.group_chat_label)) }
    @JvmField
    val navigationIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
    @JvmField
    val codeButtonContent: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.cd_copy_to_clipboard))
    }
    /**
     * The RowScope receiver lets these lambdas be passed straight in as Button or TextButton
     * content.
     */
    @JvmField
    val nonAdminMemberButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.approve)) }
    @JvmField
    val memberButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_remove)) }
    /**
     * It shows the same remove text as memberButtonContent.
     */
    @JvmField
    val ButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_remove)) }
    @JvmField
    val buttonLabel259: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    /**
     * Both exit labels use the theme's error colour. The admin variant shows the delete text,
     * while this one shows the leave text.
     */
    @JvmField
    val exitButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.conversation_leave_title), color = MaterialTheme.colorScheme.error)
    }
    @JvmField
    val adminExitButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
    }
}
