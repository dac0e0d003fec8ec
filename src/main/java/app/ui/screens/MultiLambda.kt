/*
 * A single callable that picks one of many small operations by the kind fixed at construction and
 * applies it to an untyped argument. Each branch casts p to the type it expects, so a value of
 * another type throws ClassCastException. Kinds 0 to 4 and 16 ignore p and return Unit. The other
 * branches read ids, release a renderer, format values, configure a JSON builder, step SQLite
 * statements, or pass a connection to DAO functions.
 */
package app.ui.screens

import com.tortara.app.data.local.dao.ChatDao_Impl
import com.tortara.app.data.local.dao.ContactDao_Impl
import com.tortara.app.data.local.dao.GroupDao_Impl
import com.tortara.app.data.local.dao.MessageDao_Impl
import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import org.webrtc.SurfaceViewRenderer
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.serialization.json.JsonBuilder

class MultiLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind) {
    0 -> Unit
    1 -> Unit
    2 -> Unit
    3 -> Unit
    4 -> Unit
    5 -> { val v = p as SurfaceViewRenderer
            v.release() }
    6 -> (p as Call).id
    7 -> (p as DecryptedMessage).id
    8 -> (p as Chat).id
    9 -> (p as User).id
    10 -> (p as BlockedUser).userId
    // Joins the elements with single spaces, so [a, b] becomes "a b".
    11 -> { val list = p as List<*>
            list.joinToString(" ") }
    // Byte as two-digit lowercase hex
    12 -> ((p as Byte).toInt() and 0xff).toString(16).padStart(2, '0')
    // Makes decoding tolerate unknown keys and coerce invalid values, and makes encoding write
    // defaults but omit nulls. The block returns Unit.
    13 -> { val builder = p as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.explicitNulls = false
            builder.encodeDefaults = true
            builder.coerceInputValues = true
            Unit }
    // Runs one step and returns its Boolean result.
    14 -> (p as SQLiteStatement).step()
    15 -> { val stmt = p as SQLiteStatement
            // Adds getLong(0) narrowed to Int while stmt.step() is true; values outside Int range are
            // truncated.
            buildList { while (stmt.step()) add(stmt.getLong(0).toInt()) } }
    16 -> Unit
    17 -> p
    // Kinds 21 to 28 pass the connection to a DAO function and return its result. Any kind not
    // listed, including 18 to 20, reaches the else branch.
    21 -> ChatDao_Impl.invoke(p as SQLiteConnection)
    22 -> ChatDao_Impl.getUnreadCounts(p as SQLiteConnection)
    23 -> ContactDao_Impl.getManualContacts(p as SQLiteConnection)
    24 -> ContactDao_Impl.count(p as SQLiteConnection)
    25 -> ContactDao_Impl.getFriends(p as SQLiteConnection)
    26 -> GroupDao_Impl.count(p as SQLiteConnection)
    27 -> GroupDao_Impl.getAllMembers(p as SQLiteConnection)
    28 -> GroupDao_Impl.countAll(p as SQLiteConnection)
    else -> MessageDao_Impl.getMessagesPendingUpdate(p as SQLiteConnection)
    }
}
