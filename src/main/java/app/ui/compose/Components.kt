/*
 * Shared Compose pieces for the chat and account screens: an accent icon button, the
 * voice-recording bar, a confirm dialog, text fields, a selectable user row, password feedback and
 * the voice-message row. Callers own every visibility flag and value and get changes back through
 * the lambdas. The only state kept here is the strength meter's animation and the audio slider's
 * position. ActionSheet and ConfirmDialog return before emitting anything while their flag is
 * false, so nothing is laid out for them.
 */
package app.ui.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.ui.theme.Accent
import app.ui.theme.cardSurface
import app.ui.theme.dialogContainerColor
import app.ui.theme.messageRed
import app.ui.theme.Success
import com.tortara.app.R
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import playback.PlaybackState

/** Accent-tinted icon button. */
@Composable
fun ActionIconButton(icon: ImageVector, contentDescription: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(icon, contentDescription, tint = Accent)
    }
}

/** While [show], a bar with a cancel and a stop-and-send button for the voice recording. */
@Composable
fun ActionSheet(show: Boolean, onCancel: () -> Unit, onStop: () -> Unit) {
    if (!show) return
    // Modifier order matters here: the padding before cardSurface is the margin outside the card,
    // and the padding after it is the spacing inside the card.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp).cardSurface(28).padding(8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onCancel) {
            Icon(Icons.Default.Close, stringResource(R.string.cancel), tint = messageRed)
        }
        // The clip comes before the background so the accent fill is painted as a circle; in the
        // other order it would be a square behind a round ripple.
        IconButton(onClick = onStop, modifier = Modifier.clip(CircleShape).background(Accent)) {
            Icon(Icons.Default.Send, stringResource(R.string.action_stop), tint = Color.White)
        }
    }
}

/** While [show], an OK / cancel dialog: OK runs [onConfirm], either way [onDismiss] gets false. */
@Composable
fun ConfirmDialog(show: Boolean, onConfirm: () -> Unit, onDismiss: (Boolean) -> Any?) {
    if (!show) return
    // Every way out passes false to onDismiss: back or outside tap through onDismissRequest,
    // cancel, and OK after onConfirm has run. The caller's flag is therefore cleared on each path.
    AlertDialog(
        onDismissRequest = { onDismiss(false) },
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss(false) }) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss(false) }) { Text(stringResource(R.string.cancel)) }
        },
        containerColor = dialogContainerColor(),
    )
}

/**
 * Outlined text field with an optional [placeholder] or [label] and [leadingIcon]. A password
 * field hides its text and offers the password keyboard.
 */
@Composable
fun TextInputField(
    value: String,
    onValueChange: (String) -> Any?,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    label: String? = null,
    leadingIcon: ImageVector? = null,
    isPassword: Boolean = false,
    imeAction: ImeAction = ImeAction.Default,
    singleLine: Boolean = true,
) {
    // onValueChange is wrapped because the caller's lambda returns Any?, while the field expects a
    // lambda that returns Unit.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifier,
        placeholder = placeholder?.let { { Text(it) } },
        label = label?.let { { Text(it) } },
        leadingIcon = leadingIcon?.let { { Icon(it, null) } },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
            imeAction = imeAction,
        ),
        singleLine = singleLine,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Accent, cursorColor = Accent),
    )
}

/** A user row with a checkbox; tapping the row or the box runs [onToggle]. */
@Composable
fun SelectableParticipantRow(user: User, isSelected: Boolean, onToggle: () -> Unit) {
    // clickable comes before the inner padding, so the whole card, padding included, is the touch
    // target.
    Row(
        Modifier.fillMaxWidth().cardSurface(16).clickable(onClick = onToggle).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarImage(user.avatar, user.initials, Modifier, 40.dp, true, user.isOnline)
        Spacer(Modifier.width(12.dp))
        Text(
            user.displayName,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        // The checkbox ignores the value it is handed and only calls onToggle, so what it shows
        // always follows isSelected from the caller.
        Checkbox(checked = isSelected, onCheckedChange = { onToggle() })
    }
}

/** Body of the restore-keys dialog (kind 2): the backup password field, bound to [state]. */
class DialogMessageText(val state: MutableState<String>, val kind: Int) {
    @Composable
    operator fun invoke() {
        // Typing writes straight into the caller's state, so the dialog's confirm action reads the
        // password from state.value.
        OutlinedTextField(
            value = state.value,
            onValueChange = { state.value = it },
            label = { Text(stringResource(R.string.login_password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
    }
}

/**
 * A bar filled by the password's strength: length, mixed case, digits and symbols each count.
 * [animated] eases the bar to the new value; [compact] draws it thinner.
 */
@Composable
fun PasswordStrengthMeter(password: String, modifier: Modifier?, animated: Boolean, compact: Boolean) {
    // Each of the five checks adds 0.2 to the strength, and a password of 12 or more characters
    // passes both length checks. For example, "abcdefgh1" passes the 8-character and digit checks,
    // which gives 2/5 = 0.4.
    val checks = listOf(
        password.length >= 8,
        password.length >= 12,
        password.any { it.isUpperCase() } && password.any { it.isLowerCase() },
        password.any { it.isDigit() },
        password.any { !it.isLetterOrDigit() },
    )
    // An empty password passes no check, so the strength is 0 and the bar is empty and red.
    val strength = checks.count { it } / checks.size.toFloat()
    // Only the drawn fill is eased; the colour below follows the new strength at once.
    val shown = if (animated) animateFloatAsState(strength, label = "strength").value else strength
    val color = when {
        // With steps of 0.2, zero or one passed check is red, two or three is orange (0.4 is not
        // below 0.4), and four or five is Success.
        strength < 0.4f -> messageRed
        strength < 0.8f -> Color(0xFFF5A623)
        else -> Success
    }
    LinearProgressIndicator(
        progress = { shown },
        modifier = (modifier ?: Modifier).fillMaxWidth().height(if (compact) 3.dp else 6.dp).clip(RoundedCornerShape(3.dp)),
        color = color,
        trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
    )
}

/** A check when [confirm] equals [password], else the mismatch message. */
@Composable
fun PasswordMatchIndicator(password: String, confirm: String, modifier: Modifier?) {
    // This is an exact string comparison, so two empty fields count as matching and show the
    // check.
    val matches = password == confirm
    Row((modifier ?: Modifier).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            if (matches) Icons.Default.Check else Icons.Default.Close,
            null,
            Modifier.size(16.dp),
            tint = if (matches) Success else messageRed,
        )
        if (!matches) {
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.err_reg_password_mismatch), color = messageRed, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A voice message: play / pause (a spinner while it downloads) and the voice label. It shows as
 * playing while [playerState] plays this message; while it is the player's message, a slider over
 * its length seeks ([onSeekAudio] gets the position in ms).
 */
@Composable
fun AudioMessageContent(
    message: DecryptedMessage,
    isOwn: Boolean,
    playerState: PlaybackState,
    isDownloading: Boolean,
    onPlayAudio: () -> Unit,
    onSeekAudio: (Float) -> Unit,
) {
    // Both conditions are needed: the icon shows pause only for this message while it plays.
    // Another message's playback leaves this row showing play.
    val playing = playerState.isPlaying && playerState.messageId == message.id
    val contentColor = if (isOwn) Color.White else MaterialTheme.colorScheme.onSurface
    Row(verticalAlignment = Alignment.CenterVertically) {
        // While downloading, the spinner replaces the button, so onPlayAudio cannot be triggered
        // until the download ends.
        if (isDownloading) {
            CircularProgressIndicator(Modifier.size(24.dp), color = contentColor, strokeWidth = 2.dp)
        } else {
            IconButton(onClick = onPlayAudio) {
                Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, null, tint = contentColor)
            }
        }
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.media_voice), color = contentColor)
        // The slider depends only on this being the player's message with a known length, not on
        // playback. It therefore stays visible while paused and disappears when another message
        // takes the player.
        if (playerState.messageId == message.id && playerState.durationMs > 0) {
            // The position is remembered per message id, starts at 0 and changes only when the
            // user drags; playback progress does not move it. Each drag step calls onSeekAudio
            // with milliseconds, for example the middle of a 30000 ms clip sends 15000f.
            var position by remember(message.id) { mutableFloatStateOf(0f) }
            Slider(position, { position = it; onSeekAudio(it) }, Modifier.width(120.dp), valueRange = 0f..playerState.durationMs.toFloat())
        }
    }
}
