/*
 * Draws two pieces of Compose UI from one callable class, chosen by an integer kind: a conference
 * prompt with reject and accept buttons, or a chat header with avatar, name and status. The class
 * implements the (Composer, Int) -> Unit function type, so it can be invoked wherever a composable
 * lambda of that shape is expected, and it reads its three untyped slots differently per kind.
 * Kind 0 draws a rounded, bordered card and fills it by invoking a fresh instance with kind 1 and
 * the same fields. Kind 1 expects a String message and two no-argument callbacks, while every
 * other kind expects three Compose State holders for the chat, the other user and the typing flag.
 * CallTypeIcon supplies the badge drawn in the prompt.
 */
package app.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tortara.app.R
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.User
import app.core.ComposeHelpers
import java.util.Locale
import theme.AccentColors
import theme.AppColors

/**
 * Composable content shared by the conference ring dialog (kinds 0 and 1)
 * and the chat screen title bar (any other kind).
 */
class ConferenceAndChatLambda(
    val isGroup: Boolean,
    val content: Any?,
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) : (Composer, Int) -> Unit {
    /**
     * self keeps a handle on this instance because inside the Surface, Column and Row content
     * lambdas `this` can resolve to a layout scope receiver instead of the class. Any kind other
     * than 0 or 1 falls to the header branch, so kind 2 or -1 both draw the title bar.
     */
    override fun invoke(composer: Composer, changed: Int): Unit = composeIn(composer, changed) {
        val self = this
        when (kind) {
            0 -> {
                // Only the frame is drawn here; isGroup, content and both callbacks are forwarded
                // unchanged, so a kind-0 instance must be given exactly the field types that kind
                // 1 expects.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    color = Color(0xFF1B1733),
                    border = BorderStroke(1.dp, AccentColors.borderBrush()),
                ) {
                    // The dialog body is drawn by the kind-1 instance of this class
                    ConferenceAndChatLambda(self.isGroup, self.content, self.primary, self.secondary, 1)(currentComposer, 0)
                }
            }
            // Dialog body: content must be a String and primary and secondary must be function
            // values, or the casts below throw ClassCastException during composition.
            1 -> {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The badge is a 60dp circle clipped from the Surface and filled with the
                    // accent colour at 18% opacity, behind an icon tinted with the full accent.
                    Surface(
                        modifier = Modifier.size(60.dp).clip(CircleShape),
                        color = AppColors.accent.copy(alpha = 0.18f),
                    ) {
                        CallTypeIcon(self.isGroup)
                    }
                    ComposeHelpers.spacer(12f, Modifier)
                    // The title resource is chosen by isGroup, matching the choice of icon made in
                    // CallTypeIcon.
                    Text(
                        text = stringResource(if (self.isGroup) 2131755224 else 2131755223),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    ComposeHelpers.spacer(4f, Modifier)
                    Text(
                        text = self.content as String,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    ComposeHelpers.spacer(20f, Modifier)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // primary is wired to the reject button and secondary to accept, so
                        // callers must pass them in that order. Both buttons take weight 1f, so
                        // after the 12dp gap they split the remaining row width equally.
                        Button(
                            onClick = self.primary as () -> Unit,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFE53935),
                                contentColor = Color.White,
                            ),
                        ) {
                            Text(stringResource(R.string.call_reject))
                        }
                        Button(
                            onClick = self.secondary as () -> Unit,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF43A047),
                                contentColor = Color.White,
                            ),
                        ) {
                            Text(stringResource(R.string.call_accept))
                        }
                    }
                }
            }
            else -> {
                // Header branch: because generic types are erased, these casts check only that
                // each slot is a State; a holder carrying the wrong value type fails later, where
                // its value is read.
                val chat = self.content as State<Chat?>
                val otherUser = self.primary as State<User?>
                val isTyping = self.secondary as State<Boolean>
                // Groups show the chat's avatar and direct chats the other user's; either is null
                // when its State holds null.
                val avatar = if (self.isGroup) chat.value?.avatar else otherUser.value?.avatar
                // For a group, initials are the first two characters of the name upper-cased with
                // Locale.ROOT, so "design" gives "DE". A null chat or name falls back to a string
                // resource, but an empty name gives empty initials because only null triggers the
                // fallback. Direct chats use the user's initials, or "??" when the user is null.
                val initials = if (self.isGroup) chat.value?.name?.take(2)?.uppercase(Locale.ROOT) ?: stringResource(2131755351) else otherUser.value?.initials ?: "??"
                // Each side has its own fallback resource when the chat name or the user is null.
                val name = if (self.isGroup) chat.value?.name ?: stringResource(2131755340) else otherUser.value?.displayName ?: stringResource(2131755426)

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The online dot is shown only for direct chats; for groups isOnline is still
                    // computed from otherUser, but the dot is hidden.
                    AvatarImage(
                        avatarUri = avatar,
                        initials = initials, size = 40.dp,
                        showOnlineIndicator = !self.isGroup,
                        isOnline = otherUser.value?.isOnline == true,
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The name is kept to one ellipsized line, so a long name does not wrap
                        // above the status row.
                        Text(
                            text = name,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Branch order sets priority: the member count for groups, then
                            // typing, then online. A user who is typing and online shows only the
                            // typing text, and an offline user who is not typing shows nothing
                            // here. The member count is the size of memberIds, or 0 when the chat
                            // or its list is null.
                            when {
                                self.isGroup -> {
                                    Text(
                                        text = stringResource(2131755511, chat.value?.memberIds?.size ?: 0),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                isTyping.value -> {
                                    Text(
                                        text = stringResource(2131755735),
                                        color = AppColors.accent,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                otherUser.value?.isOnline == true -> {
                                    Text(
                                        text = stringResource(2131755549),
                                        color = AppColors.muted,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                else -> {}
                            }
                            // The separator is " · " exactly when the when above drew a status
                            // text, and empty otherwise. This condition mirrors those branches, so
                            // changing one of them means changing the other.
                            val separator = if ((self.isGroup || isTyping.value)) " \u00b7 " else if (otherUser.value?.isOnline == true) " \u00b7 " else ""
                            Text(
                                text = ComposeHelpers.concat(separator, stringResource(2131755281)),
                                color = AppColors.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The ring dialog's round badge: a group icon for a group conference, else a call icon. */
@Composable
private fun CallTypeIcon(isGroup: Boolean) {
    // The icon has no content description. Its 16dp padding inside the 60dp badge leaves a 28dp
    // square for the glyph.
    Icon(
        imageVector = if (isGroup) Icons.Default.Groups else Icons.Default.Call,
        contentDescription = null,
        tint = AppColors.accent,
        modifier = Modifier.padding(16.dp),
    )
}
