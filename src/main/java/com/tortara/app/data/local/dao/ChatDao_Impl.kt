/*
 * Implements ChatDao over a RoomDatabase by turning each call into one SQL statement on the chats
 * table. Writes go through performSuspending inside a transaction, one-shot reads run read-only
 * outside one, and the Flow reads come from createFlow watching the chats table, so they re-query
 * after every write to it. The insert and update adapters share __bindChat, and every SELECT *
 * result is mapped by the companion's __readChats. A column change therefore has to be made in
 * both adapters' SQL, the binder and the reader together. The companion's static functions take
 * the connection as a parameter and each run one statement on it through runStatement.
 */
package com.tortara.app.data.local.dao

import app.ui.screens.MultiLambda
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.tortara.app.data.local.Converters
import com.tortara.app.data.local.entity.ChatEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Data access for the chats table, written in the form Room generates: each method prepares one
 * statement in its own connection scope and closes it in a finally block. Instants are stored as
 * epoch milliseconds and member lists as JSON through the shared [Converters].
 */
class ChatDao_Impl(
    private val __db: RoomDatabase,
) : ChatDao {
    /**
     * Converts Instant values to Long columns and member lists to a text column and back; the
     * binder and the instance reader both use it.
     */
    private val __converters: Converters = Converters()

    /**
     * INSERT OR REPLACE makes an insert that conflicts on a unique key overwrite the stored row
     * instead of failing, so inserting an existing chat acts as an upsert.
     */
    private val __insertAdapterOfChatEntity: EntityInsertAdapter<ChatEntity> = object : EntityInsertAdapter<ChatEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `chats` (`id`,`type`,`name`,`avatar`,`ownerId`,`participant1`,`participant2`,`lastMessage`,`lastMessageAt`,`lastMessageType`,`lastMessageSenderId`,`lastMessageIsRead`,`unreadCount`,`isPinned`,`isMuted`,`isArchived`,`createdAt`,`updatedAt`,`memberIds`,`otherUserId`,`otherUserUsername`,`otherUserNickname`,`otherUserFirstName`,`otherUserLastName`,`otherUserAvatar`,`otherUserPublicKey`,`otherUserX25519PublicKey`,`otherUserIsOnline`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ChatEntity) {
            __bindChat(statement, entity)
        }
    }

    /**
     * UPDATE OR ABORT fails the statement on a constraint conflict; a chat whose id is not in the
     * table matches no row and nothing is written.
     */
    private val __updateAdapterOfChatEntity: EntityDeleteOrUpdateAdapter<ChatEntity> = object : EntityDeleteOrUpdateAdapter<ChatEntity>() {
        override fun createQuery(): String = "UPDATE OR ABORT `chats` SET `id` = ?,`type` = ?,`name` = ?,`avatar` = ?,`ownerId` = ?,`participant1` = ?,`participant2` = ?,`lastMessage` = ?,`lastMessageAt` = ?,`lastMessageType` = ?,`lastMessageSenderId` = ?,`lastMessageIsRead` = ?,`unreadCount` = ?,`isPinned` = ?,`isMuted` = ?,`isArchived` = ?,`createdAt` = ?,`updatedAt` = ?,`memberIds` = ?,`otherUserId` = ?,`otherUserUsername` = ?,`otherUserNickname` = ?,`otherUserFirstName` = ?,`otherUserLastName` = ?,`otherUserAvatar` = ?,`otherUserPublicKey` = ?,`otherUserX25519PublicKey` = ?,`otherUserIsOnline` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: ChatEntity) {
            __bindChat(statement, entity)
            // __bindChat fills the 28 SET placeholders, so the WHERE id placeholder is the 29th;
            // binding the id here is what selects the row to update.
            statement.bindText(29, entity.id)
        }
    }

    /** Binds the 28 columns in table order; nullable values are bound as NULL when absent. */
    private fun __bindChat(statement: SQLiteStatement, entity: ChatEntity) {
        // Local helpers that bind SQL NULL for an absent value, so optional columns are stored as
        // NULL.
        fun text(index: Int, value: String?) {
            if (value == null) statement.bindNull(index) else statement.bindText(index, value)
        }
        fun long(index: Int, value: Long?) {
            if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
        }
        // Positions 1 to 28 must follow the column order of both adapters' SQL; inserting a column
        // in the middle shifts every later index.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        text(3, entity.name)
        text(4, entity.avatar)
        text(5, entity.ownerId)
        text(6, entity.participant1)
        text(7, entity.participant2)
        text(8, entity.lastMessage)
        // The converter maps an Instant to a Long and null to null, and long() then binds null as
        // NULL; createdAt and updatedAt take the same path.
        long(9, __converters.fromInstant(entity.lastMessageAt))
        text(10, entity.lastMessageType)
        text(11, entity.lastMessageSenderId)
        // Booleans are stored as 1 or 0; __readChats turns any non-zero value back into true.
        statement.bindLong(12, if (entity.lastMessageIsRead) 1L else 0L)
        // The Int count is widened to Long for binding, and the reader narrows it back with
        // toInt().
        statement.bindLong(13, entity.unreadCount.toLong())
        statement.bindLong(14, if (entity.isPinned) 1L else 0L)
        statement.bindLong(15, if (entity.isMuted) 1L else 0L)
        statement.bindLong(16, if (entity.isArchived) 1L else 0L)
        long(17, __converters.fromInstant(entity.createdAt))
        long(18, __converters.fromInstant(entity.updatedAt))
        // memberIds is bound as text through the converter, and the reader requires it to decode
        // back to a non-null list.
        text(19, __converters.fromStringList(entity.memberIds))
        text(20, entity.otherUserId)
        text(21, entity.otherUserUsername)
        text(22, entity.otherUserNickname)
        text(23, entity.otherUserFirstName)
        text(24, entity.otherUserLastName)
        text(25, entity.otherUserAvatar)
        text(26, entity.otherUserPublicKey)
        text(27, entity.otherUserX25519PublicKey)
        statement.bindLong(28, if (entity.otherUserIsOnline) 1L else 0L)
    }

    /** Reads every row of a SELECT * on chats; a NULL in a non-null column throws. */
    private fun __readChats(_stmt: SQLiteStatement): List<ChatEntity> = __readChats(_stmt, __converters)

    /**
     * Read-only, non-transactional one-shot query through the shared queryStatement helper;
     * isChatPinned uses it.
     */
    private suspend fun <T> __query(_sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T): T =
        __db.queryStatement(_sql, bind, read)

    private fun <T> __flow(_sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T): Flow<T> =
        __db.flowStatement("chats", _sql, bind, read)

    /**
     * Each call runs one write statement in its own transaction, so consecutive calls such as
     * incrementUnreadCount followed by updateLastMessage are not atomic together.
     */
    private suspend fun __execute(_sql: String, bind: (SQLiteStatement) -> Unit) = __db.executeStatement(_sql, bind)

    /**
     * Read-only false and transaction true, the flags every write in this class passes to
     * performSuspending.
     */
    override suspend fun insertChat(chat: ChatEntity) {
        performSuspending(__db, false, true, onConnection<Any>(ChatEntityDaoCall(this, chat, 0)))
    }

    /**
     * The whole list goes through one transaction, so a failure on any chat rolls back the chats
     * inserted before it.
     */
    override suspend fun insertChats(chats: List<ChatEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfChatEntity.insert(_connection, chats)
        }
    }

    /** Pinned chats first, then by the last message (or, without one, creation), newest first. */
    override fun getAllChats(): Flow<List<ChatEntity>> =
        createFlow(__db, false, arrayOf("chats"), onConnection(ChatDaoCall(this, 0)))

    /**
     * Reads once, read-only and outside a transaction, instead of returning a Flow.
     */
    override suspend fun getAllChatsList(): List<ChatEntity> =
        performSuspending(__db, true, false, onConnection(ChatDaoCall(this, 1)))

    /**
     * A one-shot read-only lookup; getChatByIdFlow below gives the same chat as a Flow that is
     * re-queried whenever chats changes.
     */
    override suspend fun getChatById(chatId: String): ChatEntity? =
        performSuspending(__db, true, false, onConnection(ChatStringDaoCall(chatId, this, 0)))

    override fun getChatByIdFlow(chatId: String): Flow<ChatEntity?> =
        createFlow(__db, false, arrayOf("chats"), onConnection(ChatStringDaoCall(chatId, this, 1)))

    /**
     * The call object receives only the two ids and no DAO, so any row mapping behind it cannot
     * use this instance's converters.
     */
    override suspend fun getChatByParticipants(userId: String, contactId: String): ChatEntity? =
        performSuspending(__db, true, false, onConnection(TwoStringDaoCall(userId, contactId, 0)))

    override suspend fun updateChat(chat: ChatEntity) {
        performSuspending(__db, false, true, onConnection<Any>(ChatEntityDaoCall(this, chat, 1)))
    }

    /** The chats table keeps no message id, so [messageId] is not stored. */
    override suspend fun updateLastMessage(chatId: String, messageId: String, timestamp: Long, senderId: String, content: String, unread: Boolean) =
        __execute("UPDATE chats SET lastMessage = ?, lastMessageAt = ?, lastMessageSenderId = ?, lastMessageIsRead = ?, updatedAt = ? WHERE id = ?") {
            it.bindText(1, content)
            // The same raw timestamp is bound to lastMessageAt and updatedAt; on reads both are
            // decoded with the same Instant converter that __bindChat's values go through.
            it.bindLong(2, timestamp)
            it.bindText(3, senderId)
            // unread is stored inverted as lastMessageIsRead: unread = true binds 0, and false
            // binds 1.
            it.bindLong(4, if (unread) 0L else 1L)
            it.bindLong(5, timestamp)
            it.bindText(6, chatId)
        }

    /**
     * The increment is done inside SQL in a single statement, so no value is read into Kotlin
     * first; an unknown id changes nothing.
     */
    override suspend fun incrementUnreadCount(chatId: String) =
        __execute("UPDATE chats SET unreadCount = unreadCount + 1 WHERE id = ?") { it.bindText(1, chatId) }

    /**
     * Resets the counter regardless of its current value; an unknown id changes nothing.
     */
    override suspend fun clearUnreadCount(chatId: String) =
        __execute("UPDATE chats SET unreadCount = 0 WHERE id = ?") { it.bindText(1, chatId) }

    override suspend fun setChatPinned(chatId: String, pinned: Boolean) {
        performSuspending(__db, false, true, onConnection<Any>(StringFlagDaoCall(chatId, 0, pinned)))
    }

    /** Null when no chat has this id. */
    override suspend fun isChatPinned(chatId: String): Boolean? =
        __query("SELECT isPinned FROM chats WHERE id = ?", { it.bindText(1, chatId) }) {
            // step() is false when no row matches, which gives null; otherwise any non-zero stored
            // value reads as pinned.
            if (it.step()) it.getLong(0).toInt() != 0 else null
        }

    override suspend fun deleteChat(chatId: String) =
        __execute("DELETE FROM chats WHERE id = ?") { it.bindText(1, chatId) }

    /**
     * There is no LIMIT, so every chat whose participants are the two ids, in either order, is
     * deleted.
     */
    override suspend fun deleteChatByParticipants(userId: String, contactId: String) =
        __execute("DELETE FROM chats WHERE (participant1 = ? AND participant2 = ?) OR (participant1 = ? AND participant2 = ?)") {
            __bindPair(it, userId, contactId)
        }

    override suspend fun deleteAllChats() {
        performSuspending(__db, false, true, onConnection<Any>(MultiLambda(21)))
    }

    /**
     * createFlow watches chats, so the total is recomputed after every write to that table,
     * including single unread increments.
     */
    override fun getTotalUnreadCount(): Flow<Int?> =
        createFlow(__db, false, arrayOf("chats"), onConnection(MultiLambda(22)))

    public companion object {
        // Example: a pinned chat last active yesterday lists above an unpinned chat active now.
        // Between chats with the same pin state, one with no lastMessageAt is ranked by its
        // createdAt.
        private const val ALL_CHATS_SQL = "SELECT * FROM chats ORDER BY isPinned DESC, COALESCE(lastMessageAt, createdAt) DESC"

        /** Chat rows read without a DAO instance (the by-participants lookup has none). */
        private val __staticConverters: Converters = Converters()

        // Declares no converter classes for Room to supply; this DAO builds its own Converters
        // instances.
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()

        /** MultiLambda kind 21: deletes every chat. */
        @JvmStatic
        public fun invoke(_connection: SQLiteConnection): Any =
            _connection.runStatement("DELETE FROM chats", { }) { it.step(); Unit }

        /** MultiLambda kind 22: the unread total over all chats, null when there are none. */
        @JvmStatic
        public fun getUnreadCounts(_connection: SQLiteConnection): Int? =
            _connection.runStatement("SELECT SUM(unreadCount) FROM chats", { }) {
                // SUM over zero rows yields one NULL row, so the isNull check is what returns null
                // for an empty table.
                if (it.step() && !it.isNull(0)) it.getLong(0).toInt() else null
            }

        private fun __readChats(_stmt: SQLiteStatement, __converters: Converters): List<ChatEntity> {
            // Column indexes are looked up by name once, before stepping, so the SELECT's column
            // order does not matter, but a missing column throws before any row is read.
            val _c = listOf("id", "type", "name", "avatar", "ownerId", "participant1", "participant2",
                "lastMessage", "lastMessageAt", "lastMessageType", "lastMessageSenderId", "lastMessageIsRead",
                "unreadCount", "isPinned", "isMuted", "isArchived", "createdAt", "updatedAt", "memberIds",
                "otherUserId", "otherUserUsername", "otherUserNickname", "otherUserFirstName", "otherUserLastName",
                "otherUserAvatar", "otherUserPublicKey", "otherUserX25519PublicKey", "otherUserIsOnline",
            ).associateWith { getColumnIndexOrThrow(_stmt, it) }
            val _result: MutableList<ChatEntity> = mutableListOf()
            // Each step() advances one row; the list stays empty when the query matched nothing.
            while (_stmt.step()) {
                // These helpers read by column name through the index map; only text() and long()
                // check for NULL, and bool() reads the value directly.
                fun text(name: String): String? = _c.getValue(name).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
                fun long(name: String): Long? = _c.getValue(name).let { if (_stmt.isNull(it)) null else _stmt.getLong(it) }
                fun bool(name: String): Boolean = _stmt.getLong(_c.getValue(name)).toInt() != 0
                // createdAt and updatedAt must be non-null; a NULL raises IllegalStateException
                // through error() instead of building a chat with a missing time.
                fun instant(name: String) = __converters.toInstant(long(name))
                    ?: error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                _result.add(
                    ChatEntity(
                        id = text("id")!!,
                        type = text("type")!!,
                        name = text("name"),
                        avatar = text("avatar"),
                        ownerId = text("ownerId"),
                        participant1 = text("participant1"),
                        participant2 = text("participant2"),
                        lastMessage = text("lastMessage"),
                        lastMessageAt = __converters.toInstant(long("lastMessageAt")),
                        lastMessageType = text("lastMessageType"),
                        lastMessageSenderId = text("lastMessageSenderId"),
                        lastMessageIsRead = bool("lastMessageIsRead"),
                        unreadCount = _stmt.getLong(_c.getValue("unreadCount")).toInt(),
                        isPinned = bool("isPinned"),
                        isMuted = bool("isMuted"),
                        isArchived = bool("isArchived"),
                        createdAt = instant("createdAt"),
                        updatedAt = instant("updatedAt"),
                        memberIds = __converters.toStringList(text("memberIds"))
                            ?: error("Expected NON-NULL 'kotlin.collections.List<kotlin.String>', but it was NULL."),
                        otherUserId = text("otherUserId"),
                        otherUserUsername = text("otherUserUsername"),
                        otherUserNickname = text("otherUserNickname"),
                        otherUserFirstName = text("otherUserFirstName"),
                        otherUserLastName = text("otherUserLastName"),
                        otherUserAvatar = text("otherUserAvatar"),
                        otherUserPublicKey = text("otherUserPublicKey"),
                        otherUserX25519PublicKey = text("otherUserX25519PublicKey"),
                        otherUserIsOnline = bool("otherUserIsOnline"),
                    )
                )
            }
            return _result
        }

        // Example: first = "a" and second = "b" bind a, b, b, a, so rows where (participant1,
        // participant2) is (a, b) or (b, a) both match.
        private fun __bindPair(_stmt: SQLiteStatement, first: String, second: String) {
            _stmt.bindText(1, first)
            _stmt.bindText(2, second)
            _stmt.bindText(3, second)
            _stmt.bindText(4, first)
        }

        // Runs ALL_CHATS_SQL and maps its rows with the DAO's converters; allChatsListLambda below
        // runs the identical query.
        @JvmStatic
        public fun allChatsLambda(dao: ChatDao_Impl, _connection: SQLiteConnection): List<ChatEntity> =
            _connection.runStatement(ALL_CHATS_SQL, { }) { dao.__readChats(it) }

        @JvmStatic
        public fun allChatsListLambda(dao: ChatDao_Impl, _connection: SQLiteConnection): List<ChatEntity> =
            _connection.runStatement(ALL_CHATS_SQL, { }) { dao.__readChats(it) }

        // Inserts through the REPLACE adapter on the given connection and returns Unit, because
        // the block type needs an Any result.
        @JvmStatic
        public fun insertChatLambda(dao: ChatDao_Impl, chat: ChatEntity, _connection: SQLiteConnection): Any {
            dao.__insertAdapterOfChatEntity.insert(_connection, chat)
            return Unit
        }

        @JvmStatic
        public fun updateChatLambda(dao: ChatDao_Impl, chat: ChatEntity, _connection: SQLiteConnection): Any {
            // handle() runs the UPDATE for this one entity; when no row has the id, nothing
            // changes.
            dao.__updateAdapterOfChatEntity.handle(_connection, chat)
            return Unit
        }

        // firstOrNull() gives null when no row has the id; the flow variant below runs the same
        // statement.
        @JvmStatic
        public fun chatByIdLambda(chatId: String, dao: ChatDao_Impl, _connection: SQLiteConnection): ChatEntity? =
            _connection.runStatement("SELECT * FROM chats WHERE id = ?", { it.bindText(1, chatId) }) { dao.__readChats(it).firstOrNull() }

        @JvmStatic
        public fun chatByIdFlowLambda(chatId: String, dao: ChatDao_Impl, _connection: SQLiteConnection): ChatEntity? =
            _connection.runStatement("SELECT * FROM chats WHERE id = ?", { it.bindText(1, chatId) }) { dao.__readChats(it).firstOrNull() }

        // LIMIT 1 returns a single chat even if rows for both orientations exist; which one is
        // returned is not fixed, because there is no ORDER BY.
        @JvmStatic
        public fun chatByParticipantsLambda(userId: String, contactId: String, _connection: SQLiteConnection): ChatEntity? =
            _connection.runStatement("SELECT * FROM chats WHERE (participant1 = ? AND participant2 = ?) OR (participant1 = ? AND participant2 = ?) LIMIT 1",
                { __bindPair(it, userId, contactId) }) { __readChats(it, __staticConverters).firstOrNull() }

        // Steps once to execute the UPDATE; an unknown id leaves the table unchanged and raises no
        // error.
        @JvmStatic
        public fun setChatPinnedLambda(_connection: SQLiteConnection, chatId: String, pinned: Boolean): Any =
            _connection.runStatement("UPDATE chats SET isPinned = ? WHERE id = ?", {
                it.bindLong(1, if (pinned) 1L else 0L)
                it.bindText(2, chatId)
            }) { it.step(); Unit }
    }
}
