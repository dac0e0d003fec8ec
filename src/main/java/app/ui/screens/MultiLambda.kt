package app.ui.screens

import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.ContactRequestManager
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

/**
 * Dispatches on kind with unchecked casts, so p must have the type that kind expects or a
 * ClassCastException is thrown. Every kind above 28 takes the final branch.
 */
class MultiLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind) {
    // Kinds 0–4 and 16 ignore their argument and return Unit.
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
    10 -> (p as BlockedUser).id
    11 -> { val list = p as List<*>
            list.joinToString(" ") }
    // Byte as two-digit lowercase hex
    12 -> ((p as Byte).toInt() and 0xff).toString(16).padStart(2, '0')
    13 -> { val builder = p as H5.h_2
            builder.c = true
            builder.b = false
            builder.a = true
            builder.g = true
            Unit }
    14 -> (p as U0.c_2).O()
    15 -> { val stmt = p as U0.c_2
            // Adds getLong(0) narrowed to Int while stmt.O() is true; values outside Int range are
            // truncated.
            buildList { while (stmt.O()) add(stmt.getLong(0).toInt()) } }
    16 -> Unit
    // Identity: returns the argument unchanged.
    17 -> p
    18 -> HashUtils.callByKey(p as Map.Entry<String, String?>)
    19 -> SecureKeyStoreCommon.key(p as Map.Entry<String, ByteArray>)
    20 -> ContactRequestManager.selfId(p as String)
    21 -> ChatDao_Impl.invoke(p as U0.a_2)
    22 -> ChatDao_Impl.getUnreadCounts(p as U0.a_2)
    23 -> ContactDao_Impl.getManualContacts(p as U0.a_2)
    24 -> ContactDao_Impl.count(p as U0.a_2)
    25 -> ContactDao_Impl.getFriends(p as U0.a_2)
    26 -> GroupDao_Impl.count(p as U0.a_2)
    27 -> GroupDao_Impl.getAllMembers(p as U0.a_2)
    28 -> GroupDao_Impl.countAll(p as U0.a_2)
    else -> MessageDao_Impl.getMessagesPendingUpdate(p as U0.a_2)
    }
}
