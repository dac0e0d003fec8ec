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
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.IntOffset
import app.coroutines.HandlerHolder
import app.di.executors.PendingCall
import app.sync.ResultSink
import app.sync.SinkEntry
import app.ui.screens.MultiLambda
import app.util.Base64Codec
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
 * Dispatches on kind; captured, extra and p1 must have the types that branch casts to, otherwise
 * the cast throws ClassCastException.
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
                // The captured state selects the section by index, so a value outside sections'
                // range throws.
                val items = GroupSections.sections[(captured as MutableIntState).intValue].items
                scope.items(
                    items.size,
                    null,
                    null,
                    ItemTypeFactory(items, 1),
                    composableLambdaInstance(699646206, true, ItemContentLambda(items, extra as (Any?) -> Any?, 1)),
                )
                return Unit
            }
            1 -> {
                return ExecutorDisposer(0, captured as ExecutorService, extra as MutableState<Boolean>,)
            }
            2 -> {
                (extra as MutableState<Boolean>).value = false

                (captured as CallViewModel).addParticipants(listOf(
                    p1 as String,
                ),)
                return Unit
            }
            3 -> {
                // Each coordinate is rounded to the nearest pixel, e.g. 12.5 becomes 13 and -0.4
                // becomes 0.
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
                    // Scales the picked image down to a 256x256 JPEG data URI; read or decode errors are ignored.
                    runCatching {
                        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it,) }
                        if (bitmap != null) {
                            val stream = ByteArrayOutputStream()
                            Bitmap.createScaledBitmap(bitmap, 256, 256, true,).compress(Bitmap.CompressFormat.JPEG, 80, stream,)
                            model.setAvatar("data:image/jpeg;base64,".plus(Base64Codec.encode(stream.toByteArray()),),)
                        }
                    }
                }
                return Unit
            }
            7 -> {
                val p1Local = p1 as Boolean
                // The toast shows only when the result is false; true produces no feedback.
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
                (captured as MainViewModel).getOrCreateChat(p1 as String, ActionLambda(8, extra, p1))
                return Unit
            }
            10 -> {
                val v = (captured as State<List<Any?>>).value
                (p1 as LazyListScope).items(v.size, LazyItemKeyFunction(7, MultiLambda(10,), v,), ItemTypeFactory(v, 6,),
                    composableLambdaInstance(-632812321, true, ItemContentLambda(v, extra as BlockedUsersViewModel, 5,),),)
                return Unit
            }
            11 -> {
                val context = captured as Context
                val uri = p1 as Uri?
                val state = extra as MutableState<String?>
                val content = state.value
                // The pending text is cleared before the null checks, so it is consumed once even
                // when no document was picked.
                state.value = null
                if (uri != null && content != null) {
                    // Writes the pending text to the picked document and reports the outcome.
                    val result = runCatching {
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
                // Kinds 13 to 18 forward to the DAO's batch write with the pending call and return
                // its result unchanged.
                return ChatDao_Impl.writeAll(captured as ChatDao_Impl, extra as List<com.tortara.app.data.local.entity.ChatSettingsEntity>, p1 as PendingCall,)
            }
            14 -> {
                return ContactDao_Impl.writeAll(captured as ContactDao_Impl, extra as List<com.tortara.app.data.local.entity.ContactEntity>, p1 as PendingCall,)
            }
            15 -> {
                return GroupDao_Impl.writeAll(captured as GroupDao_Impl, extra as List<com.tortara.app.data.local.entity.GroupEntity>, p1 as PendingCall,)
            }
            16 -> {
                return GroupDao_Impl.writeMember(captured as GroupDao_Impl, extra as GroupMemberEntity, p1 as PendingCall,)
            }
            17 -> {
                return MessageDao_Impl.writeAll(captured as MessageDao_Impl, extra as List<com.tortara.app.data.local.entity.MessageFtsEntity>, p1 as PendingCall,)
            }
            18 -> {
                return UserDao_Impl.writeAll(captured as UserDao_Impl, extra as List<com.tortara.app.data.local.entity.UserEntity>, p1 as PendingCall,)
            }
            19 -> {
                (captured as HandlerHolder).handler.removeCallbacks(extra as Runnable,)
                return Unit
            }
            else -> {
                (captured as ResultSink).accept((extra as SinkEntry).value)
                return Unit
            }
        }
    }
}
