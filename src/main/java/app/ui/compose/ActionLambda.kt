/*
 * Bundles many small callbacks into one function object that picks its behaviour from kind and
 * applies it to p1, the call argument. Each case casts captured and extra, the two values fixed at
 * construction, to the types it expects; a mismatch fails with ClassCastException only when
 * invoked. The cases fill lazy grids and lists, update Compose state together with view model
 * calls, read or write documents chosen through a content resolver, run DAO inserts on a given
 * SQLite connection, and release handlers or executors. Most cases return Unit; kind 3 returns an
 * IntOffset and kinds 13 to 18 return what the insert adapter returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.screens2.BlockedUserCardContent
import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.domain.model.User
import androidx.compose.ui.unit.IntOffset
import android.os.Handler
import androidx.sqlite.SQLiteConnection
import java.util.function.Consumer
import app.ui.screens.MultiLambda
import app.media.Base64Codec
import com.tortara.app.R
import com.tortara.app.data.local.dao.ChatDao_Impl
import com.tortara.app.data.local.dao.ContactDao_Impl
import com.tortara.app.data.local.dao.GroupDao_Impl
import com.tortara.app.data.local.dao.MessageDao_Impl
import com.tortara.app.data.local.dao.UserDao_Impl
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel
import com.tortara.app.ui.viewmodel.CallViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import com.tortara.app.ui.viewmodel.MainViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import kotlin.math.roundToInt

/**
 * The instance behaves as one fixed callback: kind selects the branch, and any kind outside 0 to
 * 19 falls to the final branch, which expects a Consumer and a map entry.
 */
class ActionLambda(
    val kind: Int,
    val captured: Any?,
    val extra: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as LazyGridScope
                // The section index is read from the int state when the grid content is built, so
                // for intValue 2 it shows sections[2].emojis; an index outside the list throws.
                val items = GroupSections.sections[(captured as MutableIntState).intValue].emojis
                val onEmojiSelected = extra as (Any?) -> Any?
                scope.items(items.size, null, null, LazyItemTypeFunction(items, 1)) { index ->
                    // Each cell is one emoji; a tap hands it to the picker's callback.
                    Text(
                        items[index],
                        Modifier.clickable { onEmojiSelected(items[index]) }.padding(4.dp),
                        fontSize = 24.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                return Unit
            }
            1 -> {
                // Leaving composition shuts the executor down and clears the flag.
                val executor = captured as ExecutorService
                val state = extra as MutableState<Boolean>
                // Returns the DisposableEffectResult from onDispose, so this instance must serve
                // as a DisposableEffect body.
                return (p1 as DisposableEffectScope).onDispose {
                    executor.shutdown()
                    state.value = false
                }
            }
            // The dialog flag is cleared first, then the single address p1 is passed as a
            // one-element list.
            2 -> {
                (extra as MutableState<Boolean>).value = false

                (captured as CallViewModel).addParticipants(listOf(
                    p1 as String,
                ),)
                return Unit
            }
            3 -> {
                // Each float is rounded separately, so 12.5f and -3.4f give IntOffset(13, -3).
                return IntOffset((captured as MutableFloatState).floatValue.roundToInt(), (extra as MutableFloatState).floatValue.roundToInt())
            }
            4 -> {
                (captured as ConferenceCallViewModel).invite(p1 as String,)
                (extra as MutableState<Boolean>).value = false
                return Unit
            }
            5 -> {
                (extra as MutableState<String>).value = p1 as String

                (captured as ChatViewModel).sendTypingStatus(p1.length > 0,)
                return Unit
            }
            6 -> {
                val context = captured as Context
                val model = extra as GroupInfoViewModel
                val uri = p1 as Uri?
                if (uri != null) {
                    // Scales the picked image down to a 256x256 JPEG data URI; read or decode errors are reported with a toast.
                    val loaded = runCatching {
                        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it,) }
                        if (bitmap != null) {
                            val stream = ByteArrayOutputStream()
                            // The image is scaled to exactly 256 by 256 whatever its aspect ratio,
                            // then compressed as JPEG at quality 80.
                            Bitmap.createScaledBitmap(bitmap, 256, 256, true,).compress(Bitmap.CompressFormat.JPEG, 80, stream,)
                            // The encoded JPEG bytes follow the data URI prefix, and the result is
                            // stored through setAvatar.
                            model.setAvatar("data:image/jpeg;base64,".plus(Base64Codec.encode(stream.toByteArray()),),)
                            true
                        } else {
                            false
                        }
                    }.getOrDefault(false)
                    if (!loaded) {
                        Toast.makeText(context, context.getString(R.string.decode_failed,), Toast.LENGTH_SHORT,).show()
                    }
                }
                return Unit
            }
            7 -> {
                // The message in extra is shown as a long toast only when p1 is false; true does
                // nothing.
                val p1Local = p1 as Boolean
                if (!p1Local) {
                    Toast.makeText(
                        captured as android.content.Context,
                        extra as String,
                        Toast.LENGTH_LONG,
                    ).show()
                }
                return Unit
            }
            8 -> {
                (captured as (String, String) -> Any?)(p1 as String, extra as String,)
                return Unit
            }
            9 -> {
                (captured as MainViewModel).getOrCreateChat((p1 as User).id, ActionLambda(8, extra, p1.id) as (String) -> Unit)
                return Unit
            }
            10 -> {
                // The list is read when the scope builder runs, and each element is cast to
                // BlockedUser when its card is composed.
                val v = (captured as State<List<Any?>>).value
                val viewModel = extra as BlockedUsersViewModel
                (p1 as LazyListScope).items(v.size, LazyItemKeyFunction(7, MultiLambda(10,), v,), LazyItemTypeFunction(v, 6,)) { index ->
                    Card(Modifier.fillMaxWidth()) { BlockedUserCardContent(v[index] as BlockedUser, viewModel) }
                }
                return Unit
            }
            11 -> {
                val context = captured as Context
                val uri = p1 as Uri?
                val state = extra as MutableState<String?>
                // The pending text is taken and the state cleared before the uri is checked, so a
                // cancelled picker (null uri) also drops it; with null content nothing is written
                // and no toast appears.
                val content = state.value
                state.value = null
                if (uri != null && content != null) {
                    // Writes the pending text to the picked document and reports the outcome.
                    val result = runCatching {
                        // If openOutputStream returns null, nothing is written but the result
                        // still succeeds, so the exported message is shown.
                        context.contentResolver.openOutputStream(uri)?.use {
                            it.write(content.toByteArray(Charsets.UTF_8),)
                        }
                    }
                    Toast.makeText(context, context.getString(if (result.isFailure) R.string.backup_failed else R.string.backup_exported,), Toast.LENGTH_SHORT,).show()
                }
                return Unit
            }
            12 -> {
                (extra as MutableState<String>).value = p1 as String

                (captured as NewChatViewModel).clearAddByAddressError()
                return Unit
            }
            13 -> {
                // Kinds 13 to 18 are the DAOs' insert statements: the entities go through the
                // DAO's insert adapter on the connection p1.
                return (captured as ChatDao_Impl).__insertAdapterOfChatEntity.insert(p1 as SQLiteConnection, extra as List<com.tortara.app.data.local.entity.ChatEntity>,)
            }
            14 -> {
                return (captured as ContactDao_Impl).__insertAdapterOfContactEntity.insert(p1 as SQLiteConnection, extra as List<com.tortara.app.data.local.entity.ContactEntity>,)
            }
            15 -> {
                return (captured as GroupDao_Impl).__insertAdapterOfGroupEntity.insert(p1 as SQLiteConnection, extra as List<com.tortara.app.data.local.entity.GroupEntity>,)
            }
            16 -> {
                // Unlike the other insert kinds, this one passes a single member entity rather
                // than a list.
                return (captured as GroupDao_Impl).__insertAdapterOfGroupMemberEntity.insert(p1 as SQLiteConnection, extra as GroupMemberEntity,)
            }
            17 -> {
                return (captured as MessageDao_Impl).__insertAdapterOfMessageEntity.insert(p1 as SQLiteConnection, extra as List<com.tortara.app.data.local.entity.MessageEntity>,)
            }
            18 -> {
                return (captured as UserDao_Impl).__insertAdapterOfUserEntity.insert(p1 as SQLiteConnection, extra as List<com.tortara.app.data.local.entity.UserEntity>,)
            }
            19 -> {
                (captured as Handler).removeCallbacks(extra as Runnable,)
                return Unit
            }
            else -> {
                (captured as Consumer<Any?>).accept((extra as Map.Entry<*, *>).value)
                return Unit
            }
        }
    }
}
