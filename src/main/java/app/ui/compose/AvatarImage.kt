/*
 * Renders a round avatar from one of three sources. These are a bitmap decoded in memory from
 * Base64 (with or without a data-URI prefix), a remote image loaded by Coil for strings starting
 * with http, and initials on an accent circle. The second overload only maps other parameter names
 * onto the first. avatarUri wins over model and model over imageUri, initials wins over
 * fallbackText, and the user counts as online if either isOnline or showOnline is set.
 */
@file:JvmName("AvatarImage")

package app.ui.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.media.Base64Codec
import app.ui.theme.Accent
import coil.compose.AsyncImage

/**
 * Round avatar: the image in [avatarData] (a data URI, bare Base64 or an image URL), or
 * [avatarInitials] on an accent circle when there is none. [showOnlineIndicator] with
 * [useOnlineImage] (the user is online) draws the green online dot.
 */
@JvmName("AvatarImage")
@Composable
fun AvatarImage(
    avatarData: String? = null,
    avatarInitials: String = "",
    modifier: Modifier? = Modifier,
    diameterSize: Dp = 48.dp,
    showOnlineIndicator: Boolean = false,
    useOnlineImage: Boolean = false,
) {
    // Decoding is remembered per avatar string, so it runs once per distinct value. Any string not
    // starting with "http" counts as Base64. The text after the first "base64," is decoded, or the
    // whole string when that marker is missing. An exception or a null bitmap gives null, which
    // falls through to the initials.
    val bitmap = remember(avatarData) {
        avatarData?.takeIf { !it.startsWith("http") }?.let { avatar ->
            runCatching {
                val bytes = Base64Codec.decode(avatar.substringAfter("base64,"))
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
    }
    // A null modifier becomes an empty Modifier, and the box is a square of diameterSize.
    Box((modifier ?: Modifier).size(diameterSize)) {
        val circle = Modifier.fillMaxSize().clip(CircleShape)
        when {
            bitmap != null -> Image(bitmap, null, circle, contentScale = ContentScale.Crop)
            // The check is on the prefix only, so https addresses take this branch too.
            avatarData != null && avatarData.startsWith("http") ->
                AsyncImage(model = avatarData, contentDescription = null, modifier = circle, contentScale = ContentScale.Crop)
            else -> AvatarInitials(avatarInitials, "", circle)
        }
        // The dot is a quarter of the diameter, e.g. 12 dp on the default 48 dp avatar. A 2 dp
        // ring in the surface colour separates it from the image.
        if (showOnlineIndicator && useOnlineImage) {
            Box(
                Modifier.align(Alignment.BottomEnd).size(diameterSize / 4)
                    .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape)
                    .background(Color(0xFF4CAF50), CircleShape)
            )
        }
    }
}

/** The same avatar under the parameter names other screens call it with. */
@Composable
fun AvatarImage(
    avatarUri: String? = null,
    initials: String? = null,
    modifier: Modifier? = null,
    size: Dp = 48.dp,
    isOnline: Boolean = false,
    showOnline: Boolean = false,
    showOnlineIndicator: Boolean = true,
    model: String? = null,
    imageUri: String? = null,
    fallbackText: String? = null,
) = AvatarImage(avatarUri ?: model ?: imageUri, initials ?: fallbackText ?: "", modifier, size,
    showOnlineIndicator, isOnline || showOnline)

/** [initials] in white on an accent circle; [contentDescription] is not shown. */
@Composable
fun AvatarInitials(initials: String, contentDescription: String?, modifier: Modifier) {
    // The caller's modifier supplies the size and the circle clip. This box only fills it with the
    // accent and centres the text.
    Box(modifier.background(Accent), contentAlignment = Alignment.Center) {
        Text(initials, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
    }
}
