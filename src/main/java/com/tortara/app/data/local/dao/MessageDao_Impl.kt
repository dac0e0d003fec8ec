/*
 * Maps MessageEntity objects to rows of the SQLite table messages and back, implementing
 * MessageDao over a RoomDatabase. Writes run through performSuspending in a write transaction,
 * plain reads through performSuspending in read-only mode, and the three observing methods through
 * createFlow, which re-runs its block whenever messages is invalidated. Two adapter fields hold
 * the full-row INSERT OR REPLACE and UPDATE OR ABORT statements. Companion helpers take an open
 * SQLiteConnection plus, where needed, the DAO. Every statement prepared here is bound from index
 * 1, stepped and closed in finally, and every row reader shown here rebuilds a MessageEntity
 * column by column and fails on a NULL timestamp.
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
import com.tortara.app.data.local.entity.MessageEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

/**
 * Holds the RoomDatabase for the object's whole life. Every method hands __db to performSuspending
 * or createFlow, which pick the connection, so no method here opens or closes a connection itself.
 * The companion helpers receive that connection as a parameter and use it only for the duration of
 * their call.
 */
class MessageDao_Impl(
    private val __db: RoomDatabase,
) : MessageDao {
    /**
     * One Converters instance serves both directions. fromInstant turns an entity's timestamp into
     * the nullable Long bound at parameter 12, and toInstant turns the stored Long back when rows
     * are read. countSimilar and getMessagesBefore compare raw Long arguments against that stored
     * value, so callers must pass numbers in the same encoding fromInstant produces.
     */
    private val __converters: Converters = Converters()
    /**
     * Binds a whole MessageEntity into one INSERT statement. Because the SQL uses OR REPLACE,
     * inserting an entity whose key collides with an existing row deletes that row and writes the
     * new one, so re-inserting a message overwrites it instead of failing. insertMessages and
     * insertMessageLambda both go through this adapter.
     */
    private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity> = object : EntityInsertAdapter<MessageEntity>() {
        // The 23 column names and the 23 placeholders are positional: the first ? is id, the
        // twelfth is timestamp and the twenty-third is frankJudgeId. Adding, removing or
        // reordering a column here means changing every bind index in bind below, or values land
        // in the wrong column.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `messages` (`id`,`tempId`,`chatId`,`senderId`,`content`,`type`,`status`,`fileId`,`fileName`,`fileSize`,`mimeType`,`timestamp`,`replyToMessageId`,`replyToSenderName`,`replyToContent`,`isEdited`,`isPinned`,`forwardedFromId`,`frankKey`,`frankCommit`,`frankSig`,`frankSenderPub`,`frankJudgeId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Called once per entity before the statement executes. Indexes are 1-based. Non-null
        // Kotlin properties are bound directly. Each nullable property is first copied into a
        // local, and a null value goes to bindNull, so the column stores SQL NULL.
        override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
            // id, chatId, senderId, content, type and status are non-null Strings, so they are
            // bound without a null branch. The readers below likewise call getText on these
            // columns without an isNull check.
            statement.bindText(1, entity.id)
            val _tmpTempId: String? = entity.tempId
            if (_tmpTempId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpTempId)
            }
            statement.bindText(3, entity.chatId)
            statement.bindText(4, entity.senderId)
            statement.bindText(5, entity.content)
            statement.bindText(6, entity.type)
            statement.bindText(7, entity.status)
            val _tmpFileId: String? = entity.fileId
            if (_tmpFileId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpFileId)
            }
            val _tmpFileName: String? = entity.fileName
            if (_tmpFileName == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpFileName)
            }
            // fileSize is the only nullable integer column. It binds with bindLong, so a size of
            // 2048 is stored as the integer 2048 and read back with getLong.
            val _tmpFileSize: Long? = entity.fileSize
            if (_tmpFileSize == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpFileSize)
            }
            val _tmpMimeType: String? = entity.mimeType
            if (_tmpMimeType == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpMimeType)
            }
            // The converter's result is nullable, so the timestamp column can receive NULL here.
            // Every reader below rejects a NULL timestamp with error(), so a row written with a
            // NULL timestamp cannot be loaded back as an entity.
            val _tmp = __converters.fromInstant(entity.timestamp)
            if (_tmp == null) {
                statement.bindNull(12)
            } else {
                statement.bindLong(12, _tmp)
            }
            val _tmpReplyToMessageId: String? = entity.replyToMessageId
            if (_tmpReplyToMessageId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpReplyToMessageId)
            }
            val _tmpReplyToSenderName: String? = entity.replyToSenderName
            if (_tmpReplyToSenderName == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpReplyToSenderName)
            }
            val _tmpReplyToContent: String? = entity.replyToContent
            if (_tmpReplyToContent == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, _tmpReplyToContent)
            }
            // SQLite has no boolean type, so isEdited and isPinned are stored as integers: true
            // binds 1 and false binds 0. The readers map any non-zero value back to true.
            val _tmp_1 = if (entity.isEdited) 1L else 0L
            statement.bindLong(16, _tmp_1)
            val _tmp_2 = if (entity.isPinned) 1L else 0L
            statement.bindLong(17, _tmp_2)
            val _tmpForwardedFromId: String? = entity.forwardedFromId
            if (_tmpForwardedFromId == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpForwardedFromId)
            }
            // Parameters 19 to 23 hold the five frank columns, each nullable text with the same
            // null-or-text pattern. They take the last five placeholders. In the update adapter
            // the WHERE id binding sits right after them, at 24.
            val _tmpFrankKey: String? = entity.frankKey
            if (_tmpFrankKey == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, _tmpFrankKey)
            }
            val _tmpFrankCommit: String? = entity.frankCommit
            if (_tmpFrankCommit == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpFrankCommit)
            }
            val _tmpFrankSig: String? = entity.frankSig
            if (_tmpFrankSig == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpFrankSig)
            }
            val _tmpFrankSenderPub: String? = entity.frankSenderPub
            if (_tmpFrankSenderPub == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, _tmpFrankSenderPub)
            }
            val _tmpFrankJudgeId: String? = entity.frankJudgeId
            if (_tmpFrankJudgeId == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, _tmpFrankJudgeId)
            }
        }
    }

    /**
     * Writes every column of an existing row, matched by the entity's id. UPDATE OR ABORT means a
     * constraint violation stops the statement, undoes that statement's own changes and surfaces
     * as an exception. An id with no matching row updates nothing and raises no error.
     */
    private val __updateAdapterOfMessageEntity: EntityDeleteOrUpdateAdapter<MessageEntity> = object : EntityDeleteOrUpdateAdapter<MessageEntity>() {
        // The SET list repeats the insert column order, so parameters 1 to 23 line up with the
        // insert adapter's bindings. The 24th placeholder is the value compared in WHERE id.
        override fun createQuery(): String = "UPDATE OR ABORT `messages` SET `id` = ?,`tempId` = ?,`chatId` = ?,`senderId` = ?,`content` = ?,`type` = ?,`status` = ?,`fileId` = ?,`fileName` = ?,`fileSize` = ?,`mimeType` = ?,`timestamp` = ?,`replyToMessageId` = ?,`replyToSenderName` = ?,`replyToContent` = ?,`isEdited` = ?,`isPinned` = ?,`forwardedFromId` = ?,`frankKey` = ?,`frankCommit` = ?,`frankSig` = ?,`frankSenderPub` = ?,`frankJudgeId` = ? WHERE `id` = ?"

        // Mirrors the insert binder for indexes 1 to 23, then binds id once more at 24. Both uses
        // read entity.id, so SET id = ? rewrites the key with its own value and can never move a
        // row to a new id. confirmMessageLambda is the path that changes id.
        override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
            statement.bindText(1, entity.id)
            val _tmpTempId: String? = entity.tempId
            if (_tmpTempId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpTempId)
            }
            statement.bindText(3, entity.chatId)
            statement.bindText(4, entity.senderId)
            statement.bindText(5, entity.content)
            statement.bindText(6, entity.type)
            statement.bindText(7, entity.status)
            val _tmpFileId: String? = entity.fileId
            if (_tmpFileId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpFileId)
            }
            val _tmpFileName: String? = entity.fileName
            if (_tmpFileName == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpFileName)
            }
            val _tmpFileSize: Long? = entity.fileSize
            if (_tmpFileSize == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpFileSize)
            }
            val _tmpMimeType: String? = entity.mimeType
            if (_tmpMimeType == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpMimeType)
            }
            // Same conversion as on insert, so an updated row's timestamp is stored in the
            // encoding that the readers and the range queries expect.
            val _tmp = __converters.fromInstant(entity.timestamp)
            if (_tmp == null) {
                statement.bindNull(12)
            } else {
                statement.bindLong(12, _tmp)
            }
            val _tmpReplyToMessageId: String? = entity.replyToMessageId
            if (_tmpReplyToMessageId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpReplyToMessageId)
            }
            val _tmpReplyToSenderName: String? = entity.replyToSenderName
            if (_tmpReplyToSenderName == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpReplyToSenderName)
            }
            val _tmpReplyToContent: String? = entity.replyToContent
            if (_tmpReplyToContent == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, _tmpReplyToContent)
            }
            val _tmp_1 = if (entity.isEdited) 1L else 0L
            statement.bindLong(16, _tmp_1)
            val _tmp_2 = if (entity.isPinned) 1L else 0L
            statement.bindLong(17, _tmp_2)
            val _tmpForwardedFromId: String? = entity.forwardedFromId
            if (_tmpForwardedFromId == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpForwardedFromId)
            }
            val _tmpFrankKey: String? = entity.frankKey
            if (_tmpFrankKey == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, _tmpFrankKey)
            }
            val _tmpFrankCommit: String? = entity.frankCommit
            if (_tmpFrankCommit == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpFrankCommit)
            }
            val _tmpFrankSig: String? = entity.frankSig
            if (_tmpFrankSig == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpFrankSig)
            }
            val _tmpFrankSenderPub: String? = entity.frankSenderPub
            if (_tmpFrankSenderPub == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, _tmpFrankSenderPub)
            }
            val _tmpFrankJudgeId: String? = entity.frankJudgeId
            if (_tmpFrankJudgeId == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, _tmpFrankJudgeId)
            }
            // This is the WHERE id value. If entity.id names no row, the UPDATE affects zero rows
            // and handle reports a count of 0 instead of failing.
            statement.bindText(24, entity.id)
        }
    }

    /**
     * performSuspending is called with isReadOnly false and inTransaction true. The insert
     * therefore runs as a write inside its own transaction, and the suspend call returns only
     * after that transaction ends. The block comes from onConnection wrapped around
     * MessageEntityDaoCall, which gets this DAO, the message and selector 0.
     */
    override suspend fun insertMessage(message: MessageEntity) {
        performSuspending(__db, false, true, onConnection<Any>(MessageEntityDaoCall(this, message, 0)))
    }

    /**
     * The whole list is inserted inside one transaction, so if any insert throws, none of the list
     * is kept. Each entity still goes through OR REPLACE, so duplicates within the list resolve to
     * the last occurrence with that key. An empty list writes nothing.
     */
    override suspend fun insertMessages(messages: List<MessageEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfMessageEntity.insert(_connection, messages)
            // The block's value is unused. Unit fixes the lambda's result type for
            // performSuspending's generic return.
            Unit
        }
    }

    /**
     * Uses the same transaction flags as insertMessage. MessageEntityDaoCall gets selector 1 here
     * instead of 0.
     */
    public override suspend fun updateMessage(message: MessageEntity): Unit {
        performSuspending(__db, false, true, onConnection<Any>(MessageEntityDaoCall(this, message, 1)))
    }

    /**
     * The flow re-runs the whole query after any write to messages, including writes that touch
     * other chats. Each time it emits the complete list again, so collectors receive fresh full
     * lists rather than changes.
     */
    public override fun getMessagesByChatId(chatId: String): Flow<List<MessageEntity>> {
        // ORDER BY timestamp DESC puts the newest message first. Rows with equal timestamps come
        // back in no guaranteed order.
        // The false argument means the query does not run inside a transaction. "messages" names
        // the table whose invalidation triggers a re-query.
        return createFlow(__db, false, arrayOf("messages"), onConnection(MessageStringDaoCall(chatId, this, 0)))
    }

    /**
     * isReadOnly true and inTransaction false let the lookup run as a plain read without opening a
     * transaction. MessageStringDaoCall gets the id with selector 1.
     */
    public override suspend fun getMessageById(messageId: String): MessageEntity? {
        return performSuspending(__db, true, false, onConnection(MessageStringDaoCall(messageId, this, 1)))
    }

    /**
     * Runs as a read-only, non-transactional call like getMessageById. The string passed on is the
     * file id, with selector 3.
     */
    public override suspend fun getMessageByFileId(fileId: String): MessageEntity? {
        return performSuspending(__db, true, false, onConnection(MessageStringDaoCall(fileId, this, 3)))
    }

    /**
     * Deletes the rows whose id equals messageId, inside a write transaction. An unknown id
     * deletes nothing and raises no error.
     */
    public override suspend fun deleteMessage(messageId: String): Unit {
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = "DELETE FROM messages WHERE id = ?"
            // The statement is prepared on the connection lent to this block and closed in
            // finally. A failure during binding or stepping therefore still releases it before the
            // exception leaves the transaction.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, messageId)
                // step() runs the DELETE to completion. Its Boolean result is ignored because a
                // DELETE returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Removes every message of one chat in a single statement and a single transaction, so the
     * messages table is invalidated once rather than once per row.
     */
    override suspend fun deleteMessagesByChatId(chatId: String) {
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = "DELETE FROM messages WHERE chatId = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Runs as a write inside a transaction, with the same flags as the other mutators. The work is
     * supplied by MultiLambda with the argument 29.
     */
    override suspend fun deleteAllMessages() {
        performSuspending(__db, false, true, onConnection<Any>(MultiLambda(29)))
    }

    /**
     * Write transaction. TwoStringDaoCall receives messageId before status, with selector 6. The
     * status text is passed on as given; nothing here checks it against a fixed set of states.
     */
    public override suspend fun updateMessageStatus(messageId: String, status: String): Unit {
        performSuspending(__db, false, true, onConnection<Any>(TwoStringDaoCall(messageId, status, 6)))
    }

    /**
     * Rewrites only content and isEdited and leaves every other column, including timestamp and
     * status, unchanged. An unmatched messageId changes nothing. Passing isEdited false stores 0
     * even if the row was marked edited before.
     */
    override suspend fun updateMessageContent(
        messageId: String,
        newContent: String,
        isEdited: Boolean,
    ) {
        // Both columns change in one UPDATE statement, so the new content and its flag are written
        // together.
        performSuspending(__db, false, true) { _connection ->
            val _sql: String =
                "UPDATE messages SET content = ?, isEdited = ? WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Bind order follows the placeholders: 1 is the new content, 2 the edited flag and
                // 3 the id in the WHERE clause. Swapping 1 and 3 would look up the new text as an
                // id and write the id as content.
                _stmt.bindText(_argIndex, newContent)
                _argIndex = 2
                val _tmp: Int
                // The flag becomes 1 or 0 before binding. For example, isEdited true binds 1L,
                // matching how the entity adapters store booleans.
                _tmp = if (isEdited) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 3
                _stmt.bindText(_argIndex, messageId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Counts rows that match chat, sender and exact content, with a timestamp inside a closed
     * range. BETWEEN includes both ends: with fromTimestamp 1000 and toTimestamp 2000, rows
     * stamped 1000, 1500 and 2000 all count. If fromTimestamp exceeds toTimestamp, nothing matches
     * and the result is 0.
     */
    override suspend fun countSimilar(
        chatId: String,
        senderId: String,
        content: String,
        fromTimestamp: Long,
        toTimestamp: Long,
    ): Int {
        val _sql: String =
            "SELECT COUNT(*) FROM messages WHERE chatId = ? AND senderId = ? AND content = ? AND timestamp BETWEEN ? AND ?"
        // Read-only and outside a transaction. The SQL string is built once before the call and
        // only prepared inside the block.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                _stmt.bindText(_argIndex, senderId)
                _argIndex = 3
                _stmt.bindText(_argIndex, content)
                _argIndex = 4
                _stmt.bindLong(_argIndex, fromTimestamp)
                _argIndex = 5
                _stmt.bindLong(_argIndex, toTimestamp)
                val _result: Int
                // COUNT(*) always yields exactly one row, even when nothing matches, so step()
                // returns true and the else branch serves only as a fallback. The count is read as
                // a Long and narrowed with toInt().
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Passes the three strings, in parameter order, to GroupStringsDaoCall with selector 1. The
     * call is read-only and runs without a transaction.
     */
    override suspend fun findIdsByChatSenderContent(
        chatId: String,
        senderId: String,
        content: String,
    ): List<String> {
        return performSuspending(__db, true, false, onConnection(GroupStringsDaoCall(chatId, senderId, content, 1)))
    }

    /**
     * Read-only and non-transactional. chatId and limit go to MessageIntDaoCall with selector 0.
     * observeRecentByChatId passes the same two values with selector 1 through createFlow; this
     * method returns one snapshot instead.
     */
    override suspend fun getMessagesByChatIdWithLimit(chatId: String, limit: Int): List<MessageEntity> {
        return performSuspending(__db, true, false, onConnection(MessageIntDaoCall(chatId, limit, this, 0)))
    }

    /**
     * Loads one page of older history: rows of the chat strictly older than beforeTimestamp,
     * newest first, at most limit of them. Take beforeTimestamp 5000 and limit 2 over rows stamped
     * 3000, 4000, 5000 and 6000. The result is the 4000 row, then the 3000 row. The 5000 row is
     * excluded because the comparison is strict.
     */
    override suspend fun getMessagesBefore(
        chatId: String,
        beforeTimestamp: Long,
        limit: Int,
    ): List<MessageEntity> {
        // The last element of a page is its oldest row. Passing that row's timestamp as the next
        // beforeTimestamp yields the following older page. Rows sharing that exact timestamp are
        // left out of the next page by the strict comparison.
        val _sql: String =
            "SELECT * FROM messages WHERE chatId = ? AND timestamp < ? ORDER BY timestamp DESC LIMIT ?"
        // Runs as a read without a transaction, so two consecutive page loads can see writes made
        // between them.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, beforeTimestamp)
                _argIndex = 3
                // The limit is bound as an integer parameter. A limit of 0 yields an empty list.
                // SQLite treats a negative LIMIT as no upper bound, so -1 returns every older row.
                _stmt.bindLong(_argIndex, limit.toLong())
                // Column positions are looked up by name once, before the first step, so the
                // mapping does not depend on the order in which SELECT * returns columns. A
                // missing column makes getColumnIndexOrThrow throw before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int =
                    getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(
                    _stmt,
                    "timestamp"
                )
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int =
                    getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int =
                    getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MutableList<MessageEntity> = mutableListOf()
                // step() advances to the next row and returns false after the last one. The loop
                // therefore builds one entity per matching row, in the order given by ORDER BY.
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    // The timestamp is read as a nullable Long and handed to the converter. The
                    // entity needs a non-null Instant, so the check below stops the read if either
                    // the column or the conversion yields null.
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        // error() throws IllegalStateException, which ends the whole query.
                        // finally still closes the statement, but no partial list is returned, so
                        // a single row with a NULL timestamp makes the entire page unreadable.
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    // Booleans are read as Long, narrowed to Int and compared with 0. So 1 gives
                    // true, 0 gives false, and any other integer such as 2 also gives true.
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    // Arguments are positional, so their order must follow MessageEntity's
                    // constructor parameters exactly. Two adjacent String? values swapped here
                    // would compile and silently exchange columns.
                    _item = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                    _result.add(_item)
                }
                // With no matching rows the loop never runs, and an empty list is returned rather
                // than null.
                _result
            } finally {
                // The statement is closed whether the loop finishes or error() throws partway
                // through the rows.
                _stmt.close()
            }
        }
    }

    /**
     * Looks up a message by tempId, read-only and outside a transaction, with selector 2.
     */
    public override suspend fun getMessageByTempId(tempId: String): MessageEntity? {
        return performSuspending(__db, true, false, onConnection(MessageStringDaoCall(tempId, this, 2)))
    }

    /**
     * Write transaction. tempId goes first and realId second to TwoStringDaoCall, with selector 5.
     */
    public override suspend fun confirmMessage(tempId: String, realId: String): Unit {
        performSuspending(__db, false, true, onConnection<Any>(TwoStringDaoCall(tempId, realId, 5)))
    }

    /**
     * Emits the number of rows in the chat whose status equals the literal PENDING. The count is
     * recomputed after every write to the messages table, so collectors see it drop once a status
     * moves away from PENDING.
     */
    public override fun getPendingMessageCount(chatId: String): Flow<Int> {
        val _sql: String =
            "SELECT COUNT(*) FROM messages WHERE chatId = ? AND status = 'PENDING'"
        return createFlow(__db, false, arrayOf("messages")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                val _result: Int
                // COUNT(*) returns one row, so the first step() supplies the value. 0 is only a
                // fallback for the case where no row is produced.
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observing counterpart of getMessagesByChatIdWithLimit. createFlow with inTransaction false
     * re-runs the block after each invalidation of messages. MessageIntDaoCall gets chatId, limit
     * and selector 1.
     */
    public override fun observeRecentByChatId(chatId: String, limit: Int): Flow<List<MessageEntity>> {
        return createFlow(__db, false, arrayOf("messages"), onConnection(MessageIntDaoCall(chatId, limit, this, 1)))
    }

    /**
     * Write transaction. StringFlagDaoCall takes messageId, the number 3 and the flag, in that
     * order.
     */
    public override suspend fun updateMessagePinned(messageId: String, isPinned: Boolean): Unit {
        performSuspending(__db, false, true, onConnection<Any>(StringFlagDaoCall(messageId, 3, isPinned)))
    }

    /**
     * Static helpers that each run one statement on a connection supplied by the caller. Helpers
     * that need the private adapters or __converters take the DAO and run inside with(dao); the
     * companion can reach the enclosing class's private members. The others use run and need only
     * the connection.
     */
    public companion object {

    /**
     * Executes DELETE FROM messages with no WHERE clause, removing every row of the table
     * regardless of chat, and returns Unit. On an empty table it deletes nothing and raises no
     * error.
     */
    @JvmStatic
    public fun getMessagesPendingUpdate(_connection: SQLiteConnection): Any = run {
            val _sql: String = "DELETE FROM messages"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
      Unit
    }

    /**
     * Inserts one entity through the OR REPLACE adapter on the given connection. An existing row
     * with the same key is replaced rather than causing a failure.
     */
    @JvmStatic
    public fun insertMessageLambda(dao: MessageDao_Impl, message: MessageEntity, _connection: SQLiteConnection): Any = with(dao) {
            __insertAdapterOfMessageEntity.insert(_connection, message)
            Unit
      Unit
    }

    /**
     * Runs the full-row UPDATE OR ABORT for one entity. The count of changed rows from handle is
     * dropped, so the return value does not show whether the id existed.
     */
    @JvmStatic
    public fun updateMessageLambda(dao: MessageDao_Impl, message: MessageEntity, _connection: SQLiteConnection): Any = with(dao) {
            __updateAdapterOfMessageEntity.handle(_connection, message)
            Unit
      Unit
    }

    /**
     * Returns all messages of one chat, newest first, with no LIMIT, so the list grows with the
     * chat. An unknown chatId yields an empty list.
     */
    @JvmStatic
    public fun messagesByChatIdLambda(chatId: String, dao: MessageDao_Impl, _connection: SQLiteConnection): List<MessageEntity> = with(dao) {
          val _sql: String = "SELECT * FROM messages WHERE chatId = ? ORDER BY timestamp DESC"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                // These 23 lookups must match the columns the entity adapters write. A renamed
                // column fails here with an exception instead of returning misplaced data.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int = getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int = getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MutableList<MessageEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _item = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Fetches the row with a given id. Only the first step() is examined, so if several rows
     * shared the id, the first one SQLite returns would be used. With no match the result is null.
     */
    @JvmStatic
    public fun messageByIdLambda(messageId: String, dao: MessageDao_Impl, _connection: SQLiteConnection): MessageEntity? = with(dao) {
          val _sql: String = "SELECT * FROM messages WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Bound at fixed index 1 without an _argIndex variable, since the query has
                // exactly one parameter.
                _stmt.bindText(1, messageId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int =
                    getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(
                    _stmt,
                    "timestamp"
                )
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int =
                    getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int =
                    getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MessageEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _result = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Finds one message carrying the given fileId. LIMIT 1 stops after the first row. The query
     * has no ORDER BY, so when several messages reference the same file, which one is returned is
     * not fixed by the query.
     */
    @JvmStatic
    public fun messageByFileIdLambda(fileId: String, dao: MessageDao_Impl, _connection: SQLiteConnection): MessageEntity? = with(dao) {
          val _sql: String = "SELECT * FROM messages WHERE fileId = ? LIMIT 1"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A row whose fileId column is NULL never equals a bound value, so messages
                // without a file are never returned here.
                _stmt.bindText(1, fileId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int =
                    getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(
                    _stmt,
                    "timestamp"
                )
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int =
                    getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int =
                    getColumnIndexOrThrow(_stmt, "frankJudgeId")
                // step() is called at most once, so only the first matching row is ever read,
                // consistent with LIMIT 1.
                val _result: MessageEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    // Even when the lookup finds a row, a NULL timestamp turns it into an
                    // exception instead of an entity or a null result.
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _result = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Sets status for the row with this id and leaves every other column as it was. An unknown id
     * changes nothing.
     */
    @JvmStatic
    public fun updateMessageStatusLambda(messageId: String, status: String, _connection: SQLiteConnection): Any = run {
            val _sql: String = "UPDATE messages SET status = ? WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The SQL names status before id, so status binds at 1 and messageId at 2, the
                // reverse of the parameter order. Swapping them would look up the status text as
                // an id and store the message id as a status.
                _stmt.bindText(_argIndex, status)
                _argIndex = 2
                _stmt.bindText(_argIndex, messageId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
      Unit
    }

    /**
     * Returns only the id column of rows matching chat, sender and exact content. There is no time
     * bound and no ORDER BY, so the order of the ids is whatever SQLite produces. No match gives
     * an empty list.
     */
    @JvmStatic
    public fun findIdsByChatSenderContentLambda(chatId: String, senderId: String, content: String, _connection: SQLiteConnection): List<String> = run {
          val _sql: String =
              "SELECT id FROM messages WHERE chatId = ? AND senderId = ? AND content = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                _stmt.bindText(_argIndex, senderId)
                _argIndex = 3
                _stmt.bindText(_argIndex, content)
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    // Index 0 works because the SELECT lists a single column, so no
                    // getColumnIndexOrThrow lookup is needed.
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Returns the newest limit messages of the chat, newest first. With limit 50 and 120 stored
     * messages, the list holds the 50 latest; a caller that wants them oldest first must reverse
     * the list itself.
     */
    @JvmStatic
    public fun messagesWithLimitLambda(chatId: String, limit: Int, dao: MessageDao_Impl, _connection: SQLiteConnection): List<MessageEntity> = with(dao) {
          val _sql: String =
              "SELECT * FROM messages WHERE chatId = ? ORDER BY timestamp DESC LIMIT ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                // limit is widened to Long for bindLong. A limit of 0 returns nothing, and a
                // negative value removes the cap in SQLite.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int =
                    getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(
                    _stmt,
                    "timestamp"
                )
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int =
                    getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int =
                    getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MutableList<MessageEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    // Conversion back to Instant goes through the same converter used when
                    // binding. Values round-trip only while fromInstant and toInstant stay inverse
                    // to each other.
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _item = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Looks up a row by its tempId. A NULL tempId column never matches. If several rows carry the
     * same tempId, only the first one returned is used. No match gives null.
     */
    @JvmStatic
    public fun messageByTempIdLambda(tempId: String, dao: MessageDao_Impl, _connection: SQLiteConnection): MessageEntity? = with(dao) {
          val _sql: String = "SELECT * FROM messages WHERE tempId = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, tempId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int =
                    getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(
                    _stmt,
                    "timestamp"
                )
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int =
                    getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int =
                    getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MessageEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _result = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Sets id to realId and status to the literal SENT on every row whose tempId matches. tempId
     * itself stays in place, so the row remains reachable by both its new id and its old tempId.
     * If no row has that tempId, nothing changes.
     */
    @JvmStatic
    public fun confirmMessageLambda(tempId: String, realId: String, _connection: SQLiteConnection): Any = run {
            val _sql: String =
                "UPDATE messages SET id = ?, status = 'SENT' WHERE tempId = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // realId binds first because SET id = ? comes before WHERE tempId = ?. Reversing
                // the two would search for the real id among the temp ids.
                _stmt.bindText(_argIndex, realId)
                _argIndex = 2
                _stmt.bindText(_argIndex, tempId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
      Unit
    }

    /**
     * Same SQL and row mapping as messagesWithLimitLambda. The two are independent copies, so an
     * edit to one leaves the other as it was.
     */
    @JvmStatic
    public fun recentMessagesLambda(chatId: String, limit: Int, dao: MessageDao_Impl, _connection: SQLiteConnection): List<MessageEntity> = with(dao) {
          val _sql: String =
              "SELECT * FROM messages WHERE chatId = ? ORDER BY timestamp DESC LIMIT ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                // The limit is bound as the second parameter. With limit 20, at most 20 rows are
                // stepped, newest first.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTempId: Int = getColumnIndexOrThrow(_stmt, "tempId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
                val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfReplyToMessageId: Int =
                    getColumnIndexOrThrow(_stmt, "replyToMessageId")
                val _columnIndexOfReplyToSenderName: Int =
                    getColumnIndexOrThrow(_stmt, "replyToSenderName")
                val _columnIndexOfReplyToContent: Int =
                    getColumnIndexOrThrow(_stmt, "replyToContent")
                val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfForwardedFromId: Int =
                    getColumnIndexOrThrow(_stmt, "forwardedFromId")
                val _columnIndexOfFrankKey: Int = getColumnIndexOrThrow(_stmt, "frankKey")
                val _columnIndexOfFrankCommit: Int = getColumnIndexOrThrow(_stmt, "frankCommit")
                val _columnIndexOfFrankSig: Int = getColumnIndexOrThrow(_stmt, "frankSig")
                val _columnIndexOfFrankSenderPub: Int =
                    getColumnIndexOrThrow(_stmt, "frankSenderPub")
                val _columnIndexOfFrankJudgeId: Int = getColumnIndexOrThrow(_stmt, "frankJudgeId")
                val _result: MutableList<MessageEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTempId: String?
                    if (_stmt.isNull(_columnIndexOfTempId)) {
                        _tmpTempId = null
                    } else {
                        _tmpTempId = _stmt.getText(_columnIndexOfTempId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpSenderId: String
                    _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpFileName: String?
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    }
                    val _tmpFileSize: Long?
                    if (_stmt.isNull(_columnIndexOfFileSize)) {
                        _tmpFileSize = null
                    } else {
                        _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
                    }
                    val _tmpMimeType: String?
                    if (_stmt.isNull(_columnIndexOfMimeType)) {
                        _tmpMimeType = null
                    } else {
                        _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
                    }
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmpTimestamp: Instant?
                    _tmpTimestamp = __converters.toInstant(_tmp)
                    if (_tmpTimestamp == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL.")
                    }
                    val _tmpReplyToMessageId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToMessageId)) {
                        _tmpReplyToMessageId = null
                    } else {
                        _tmpReplyToMessageId = _stmt.getText(_columnIndexOfReplyToMessageId)
                    }
                    val _tmpReplyToSenderName: String?
                    if (_stmt.isNull(_columnIndexOfReplyToSenderName)) {
                        _tmpReplyToSenderName = null
                    } else {
                        _tmpReplyToSenderName = _stmt.getText(_columnIndexOfReplyToSenderName)
                    }
                    val _tmpReplyToContent: String?
                    if (_stmt.isNull(_columnIndexOfReplyToContent)) {
                        _tmpReplyToContent = null
                    } else {
                        _tmpReplyToContent = _stmt.getText(_columnIndexOfReplyToContent)
                    }
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
                    val _tmpIsEdited: Boolean
                    _tmpIsEdited = _tmp_1 != 0
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    val _tmpIsPinned: Boolean
                    _tmpIsPinned = _tmp_2 != 0
                    val _tmpForwardedFromId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromId)) {
                        _tmpForwardedFromId = null
                    } else {
                        _tmpForwardedFromId = _stmt.getText(_columnIndexOfForwardedFromId)
                    }
                    val _tmpFrankKey: String?
                    if (_stmt.isNull(_columnIndexOfFrankKey)) {
                        _tmpFrankKey = null
                    } else {
                        _tmpFrankKey = _stmt.getText(_columnIndexOfFrankKey)
                    }
                    val _tmpFrankCommit: String?
                    if (_stmt.isNull(_columnIndexOfFrankCommit)) {
                        _tmpFrankCommit = null
                    } else {
                        _tmpFrankCommit = _stmt.getText(_columnIndexOfFrankCommit)
                    }
                    val _tmpFrankSig: String?
                    if (_stmt.isNull(_columnIndexOfFrankSig)) {
                        _tmpFrankSig = null
                    } else {
                        _tmpFrankSig = _stmt.getText(_columnIndexOfFrankSig)
                    }
                    val _tmpFrankSenderPub: String?
                    if (_stmt.isNull(_columnIndexOfFrankSenderPub)) {
                        _tmpFrankSenderPub = null
                    } else {
                        _tmpFrankSenderPub = _stmt.getText(_columnIndexOfFrankSenderPub)
                    }
                    val _tmpFrankJudgeId: String?
                    if (_stmt.isNull(_columnIndexOfFrankJudgeId)) {
                        _tmpFrankJudgeId = null
                    } else {
                        _tmpFrankJudgeId = _stmt.getText(_columnIndexOfFrankJudgeId)
                    }
                    _item = MessageEntity(
                        _tmpId,
                        _tmpTempId,
                        _tmpChatId,
                        _tmpSenderId,
                        _tmpContent,
                        _tmpType,
                        _tmpStatus,
                        _tmpFileId,
                        _tmpFileName,
                        _tmpFileSize,
                        _tmpMimeType,
                        _tmpTimestamp,
                        _tmpReplyToMessageId,
                        _tmpReplyToSenderName,
                        _tmpReplyToContent,
                        _tmpIsEdited,
                        _tmpIsPinned,
                        _tmpForwardedFromId,
                        _tmpFrankKey,
                        _tmpFrankCommit,
                        _tmpFrankSig,
                        _tmpFrankSenderPub,
                        _tmpFrankJudgeId,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
    }

    /**
     * Sets isPinned for one row. Unlike the other helpers, this one takes the connection first in
     * its parameter list, so callers must pass arguments in that order.
     */
    @JvmStatic
    public fun updateMessagePinnedLambda(_connection: SQLiteConnection, messageId: String, isPinned: Boolean): Any = run {
            val _sql: String = "UPDATE messages SET isPinned = ? WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _tmp: Int
                // isPinned true binds 1 and false binds 0, the same encoding the adapters use, so
                // the readers decode it to the same Boolean.
                _tmp = if (isPinned) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, messageId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
      Unit
    }
        /**
         * Returns an empty list. Converters is not supplied from outside; the class creates its
         * own instance in __converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
