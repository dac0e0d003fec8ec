package app.serialization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.compose.composeIn
import app.ui.theme.AccentColors
import app.ui.theme.AppColors
import com.tortara.app.R
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializer

// Several small lambdas share this class; the index picks the body: serializer lookups (0, 1) or composable content.
class ComposableLambdaSwitch(val index: Int) : (Any?, Any?) -> Any? {
    /**
     * Cases 0 and 1 read p1 and p2 and return a serializer or null. Every other case is a
     * composable lambda: p1 is the composer and p2 the change flags; it emits UI and returns Unit.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (index) {
        0 -> {
            // Case 0 casts without checks, so a p1 that is not a KClass or a p2 that is not a list
            // throws ClassCastException before any lookup; only the class lookup below sits in
            // runCatching, so only its exceptions become a null result.
            val clazz = p1 as KClass<Any>
            val typeArgs = p2 as List<KType?>
            // serializer(KType) throws for a type argument that cannot be resolved, so it fails
            // here instead of reaching the class lookup; a class without one gives null.
            val argSerializers = typeArgs.map { serializer(it!!) }
            // The false argument asks for the non-nullable form; argSerializers must follow the
            // class's type parameters in order, so List<Int> needs one entry and Map<String, Int>
            // needs two.
            runCatching { serializer(clazz, argSerializers, false) }.getOrNull()
        }
        1 -> {
            val clazz = p1 as KClass<Any>
            val typeArgs = p2 as List<KType?>
            // Differs from case 0 only in the nullable wrapping of the result.
            val argSerializers = typeArgs.map { serializer(it!!) }
            // For a class with no type parameters, typeArgs is empty, argSerializers is empty, and
            // a found serializer S is returned below as S.nullable, which can also write and read
            // null.
            val serializer = runCatching { serializer(clazz, argSerializers, false) }.getOrNull()
            // When the lookup failed, the else branch returns that null, so callers get the same
            // null as in case 0 rather than a nullable wrapper.
            if (serializer != null) (serializer as KSerializer<Any>).nullable else serializer
        }
        else -> composeIn(p1 as Composer, p2 as Int) { when (index) {
        2 -> {
            // The text cases read their labels through stringResource, which is itself composable
            // and so only works inside this composable block.
            Text(text = stringResource(R.string.app_delete_desc))
        }
        3 -> {
            Text(text = stringResource(R.string.app_delete_title))
        }
        4 -> {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.onBackground)
        }
        5 -> {
            // Cases 5 and 6 differ only in the icon; both put 14.dp of padding on the icon's own
            // modifier and tint it with AppColors.onAccent.
            Icon(imageVector = Icons.Filled.Person, contentDescription = null, modifier = Modifier.padding(14.dp), tint = AppColors.onAccent)
        }
        6 -> {
            Icon(imageVector = Icons.Filled.Group, contentDescription = null, modifier = Modifier.padding(14.dp), tint = AppColors.onAccent)
        }
        7 -> {
            // Unlike case 6, this Group icon has no padding and is centred in a Box with no size
            // of its own, so the Box takes the icon's size.
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Group, contentDescription = null, tint = AppColors.onAccent)
            }
        }
        8 -> {
            Text(text = stringResource(R.string.conversation_leave_desc))
        }
        9 -> {
            Text(text = stringResource(R.string.conversation_leave_title))
        }
        // Index 10 emits nothing, so whatever slot takes this lambda stays empty.
        10 -> {
        }
        11 -> {
            // The row fills the available width with 12.dp on every side, and the 10.dp spacer
            // separates the white warning icon from the white label.
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Filled.Warning, contentDescription = null, tint = Color.White)
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = stringResource(R.string.add_contact_title), color = Color.White, style = MaterialTheme.typography.labelMedium)
            }
        }
        12 -> {
            // Cases 12 and 13 give a content description and use fixed color literals rather than
            // theme values, so the tint does not change with MaterialTheme; most other icons here
            // pass a null description.
            Icon(imageVector = Icons.Filled.Call, contentDescription = stringResource(R.string.call_start_audio_only), tint = Color(0xFF2ECC71))
        }
        13 -> {
            Icon(imageVector = Icons.Filled.CallEnd, contentDescription = stringResource(R.string.ringing_reject), tint = Color(0xFFE74C3C))
        }
        14 -> {
            // The cancel label and the delete icon in case 15 both use AppColors.destructive.
            Text(text = stringResource(R.string.action_cancel), color = AppColors.destructive)
        }
        15 -> {
            Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = AppColors.destructive)
        }
        16 -> {
            Text(text = stringResource(R.string.message_delete_title))
        }
        17 -> {
            Icon(imageVector = Icons.Default.Timer, contentDescription = null)
        }
        18 -> {
            Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = AccentColors.primary)
        }
        19, 20, 21 -> {
            // Indexes 19, 20 and 21 all emit this same 20.dp white download icon with a described
            // label.
            Icon(imageVector = Icons.Default.Download, contentDescription = stringResource(R.string.action_download), modifier = Modifier.size(20.dp), tint = Color.White)
        }
        22 -> {
            Text(text = stringResource(R.string.threema_call_active))
        }
        23 -> {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
        }
        24 -> {
            Text(text = stringResource(R.string.forward_dialog_title))
        }
        25 -> {
            Text(text = stringResource(R.string.forward_one_chat_question))
        }
        26 -> {
            Icon(imageVector = Icons.AutoMirrored.Filled.Reply, contentDescription = null)
        }
        27 -> {
            Text(text = stringResource(R.string.open_contact))
        }
        28 -> {
            Icon(imageVector = Icons.Default.Checklist, contentDescription = null)
        }
        else -> {
            // Index 29 and any index outside 0 to 28 fall through to the save label.
            Text(text = stringResource(R.string.action_save))
        }
    } }
    }
}
