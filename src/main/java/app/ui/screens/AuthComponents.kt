package app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.Accent
import app.validation.ValidationState
import app.ui.theme.accentSurface
import app.ui.theme.glassCard
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.AuthViewModel

/** The round lock mark above the auth forms. */
@Composable
fun authBrandMark() {
    Box(
        Modifier.size(72.dp).clip(CircleShape).accentSurface(36.dp),
        contentAlignment = Alignment.Center,
    ) { Icon(Icons.Filled.Lock, null, tint = Accent, modifier = Modifier.size(34.dp)) }
}

/** Header of the register form: the brand mark. */
@Composable
fun authHeader() = authBrandMark()

/**
 * One auth form field with a leading [icon]. A password field hides its text; the IME action runs
 * [onImeAction].
 */
@Composable
@JvmName("authField") // keeps the name callable from Java despite the KeyboardType/ImeAction value classes
fun authField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    onImeAction: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        leadingIcon = { Icon(icon, null) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onImeAction() }),
        shape = RoundedCornerShape(14.dp),
    )
}

/** A small rounded pill with an icon and [text]. */
@Composable
fun zeroKnowledgePill(text: String, icon: ImageVector) {
    Row(
        Modifier.glassCard(18).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = Accent, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/** Footnote line under the login form. */
@Composable
fun authFootnote(text: String, icon: ImageVector) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** Title of the register top bar. */
object ScreenTitle {
    @JvmField
    val title: @Composable () -> Unit = { Text(stringResource(R.string.auth_create_account)) }
}

/** Fixed parts of the restore-keys dialog on the login screen. */
object TitledItem {
    @JvmField
    val dialogTitle: @Composable () -> Unit = { Text(stringResource(R.string.login_restore_backup)) }

    @JvmField
    val dismissButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }

    @JvmField
    val confirmButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ok)) }

    /** Confirm label of the chat's report-message dialog (ScreenContentLambda screen 1). */
    @JvmField
    val reportButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_report)) }
}

/**
 * Confirm button of the restore-keys dialog: restores from the picked backup text with the entered
 * password (MultiActionLambda kind 0), then [onLoginSuccess] runs.
 */
class BiometricConfirmButton(
    private val onLoginSuccess: () -> Unit,
    private val context: Context,
    private val password: MutableState<String>,
    private val backupText: MutableState<Any?>,
    private val showDialog: MutableState<Boolean>,
    private val viewModel: AuthViewModel,
) {
    @Composable
    operator fun invoke() {
        // Enabled once a password is typed and a backup file has been read.
        TextButton(
            onClick = remember(viewModel) {
                MultiActionLambda(onLoginSuccess, context, backupText, password, showDialog, viewModel)
            },
            enabled = password.value.isNotEmpty() && backupText.value != null,
            content = TitledItem.confirmButtonContent,
        )
    }
}

/** Result of AuthViewModel.biometricLogin: [onLogin] on success, otherwise a short message. */
class BiometricLoginCallback(private val onLogin: () -> Unit, private val context: Context) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) onLogin() else Toast.makeText(context, context.getString(R.string.settings_restore_failed), Toast.LENGTH_SHORT).show()
    }
}

/** Strength check of the register password. */
object PasswordStrength {
    /** Valid from [minLength] characters with at least two character classes. */
    fun calculate(password: MutableState<String>, minLength: Int): ValidationState {
        val p = password.value
        val score = listOf(p.any { it.isLowerCase() }, p.any { it.isUpperCase() }, p.any { it.isDigit() }, p.any { !it.isLetterOrDigit() }).count { it }
        return ValidationState(p.length >= minLength && score >= 2, score)
    }
}

/** Result of the key restore on the login screen: a short message, then [onRestored] on success. */
class RestoreCallback(private val context: Context, private val onRestored: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        Toast.makeText(context, context.getString(if (ok) R.string.settings_restore_done else R.string.settings_restore_failed), Toast.LENGTH_SHORT).show()
        if (ok) onRestored()
    }
}
