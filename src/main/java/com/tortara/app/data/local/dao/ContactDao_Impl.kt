package com.tortara.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tortara.app.data.local.Converters
import com.tortara.app.data.local.entity.ContactEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Data access for the contacts table, written in the form Room generates: each method prepares
 * one statement in its own connection scope and closes it in a finally block. Lists are ordered
 * by display name.
 */
class ContactDao_Impl(
    private val __db: RoomDatabase,
) : ContactDao {
    private val __converters: Converters = Converters()

    private val __insertAdapterOfContactEntity: EntityInsertAdapter<ContactEntity> = object : EntityInsertAdapter<ContactEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `contacts` (`userId`,`displayName`,`addedAt`,`isFavorite`,`isBlocked`,`note`) VALUES (?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
            __bindContact(statement, entity)
        }
    }

    private val __updateAdapterOfContactEntity: EntityDeleteOrUpdateAdapter<ContactEntity> = object : EntityDeleteOrUpdateAdapter<ContactEntity>() {
        override fun createQuery(): String = "UPDATE OR ABORT `contacts` SET `userId` = ?,`displayName` = ?,`addedAt` = ?,`isFavorite` = ?,`isBlocked` = ?,`note` = ? WHERE `userId` = ?"

        override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
            __bindContact(statement, entity)
            statement.bindText(7, entity.userId)
        }
    }

    private fun __bindContact(statement: SQLiteStatement, entity: ContactEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.displayName)
        val _tmp = __converters.fromInstant(entity.addedAt)
        if (_tmp == null) statement.bindNull(3) else statement.bindLong(3, _tmp)
        statement.bindLong(4, if (entity.isFavorite) 1L else 0L)
        statement.bindLong(5, if (entity.isBlocked) 1L else 0L)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) statement.bindNull(6) else statement.bindText(6, _tmpNote)
    }

    /** Reads every row of a SELECT * on contacts; a NULL addedAt throws. */
    private fun __readContacts(_stmt: SQLiteStatement): List<ContactEntity> {
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsBlocked: Int = getColumnIndexOrThrow(_stmt, "isBlocked")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
            val _tmp: Long? = if (_stmt.isNull(_columnIndexOfAddedAt)) null else _stmt.getLong(_columnIndexOfAddedAt)
            _result.add(
                ContactEntity(
                    userId = _stmt.getText(_columnIndexOfUserId),
                    displayName = _stmt.getText(_columnIndexOfDisplayName),
                    addedAt = __converters.toInstant(_tmp)
                        ?: error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL."),
                    isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
                    isBlocked = _stmt.getLong(_columnIndexOfIsBlocked).toInt() != 0,
                    note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
                )
            )
        }
        return _result
    }

    private suspend fun <T> __query(_sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T): T =
        __db.queryStatement(_sql, bind, read)

    private fun <T> __flow(_sql: String, read: (SQLiteStatement) -> T): Flow<T> =
        __db.flowStatement("contacts", _sql, { }, read)

    private suspend fun __execute(_sql: String, bind: (SQLiteStatement) -> Unit) = __db.executeStatement(_sql, bind)

    override fun getAllContacts(): Flow<List<ContactEntity>> =
        __flow("SELECT * FROM contacts ORDER BY displayName ASC") { __readContacts(it) }

    override suspend fun getAllContactsList(): List<ContactEntity> =
        __query("SELECT * FROM contacts ORDER BY displayName ASC", { }) { __readContacts(it) }

    override suspend fun insertContact(contact: ContactEntity) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfContactEntity.insert(_connection, contact)
        }
    }

    override suspend fun insertContacts(contacts: List<ContactEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfContactEntity.insert(_connection, contacts)
        }
    }

    override suspend fun getContactById(contactId: String): ContactEntity? =
        __query("SELECT * FROM contacts WHERE userId = ?", { it.bindText(1, contactId) }) {
            __readContacts(it).firstOrNull()
        }

    override suspend fun searchContacts(query: String): List<ContactEntity> =
        __query("SELECT * FROM contacts WHERE displayName LIKE '%' || ? || '%' ORDER BY displayName ASC",
            { it.bindText(1, query) }) { __readContacts(it) }

    /** One placeholder per id; an empty list matches nothing. */
    override suspend fun getContactsByIds(contactIds: List<String>): List<ContactEntity> =
        __query("SELECT * FROM contacts WHERE userId IN (" + contactIds.joinToString(",") { "?" } + ")",
            { _stmt -> contactIds.forEachIndexed { i, id -> _stmt.bindText(i + 1, id) } }) { __readContacts(it) }

    override fun getFavoriteContacts(): Flow<List<ContactEntity>> =
        __flow("SELECT * FROM contacts WHERE isFavorite = 1 ORDER BY displayName ASC") { __readContacts(it) }

    override suspend fun getAllContactIds(): List<String> =
        __query("SELECT userId FROM contacts", { }) { _stmt ->
            val _result: MutableList<String> = mutableListOf()
            while (_stmt.step()) _result.add(_stmt.getText(0))
            _result
        }

    override suspend fun updateContact(contact: ContactEntity) {
        performSuspending(__db, false, true) { _connection ->
            __updateAdapterOfContactEntity.handle(_connection, contact)
        }
    }

    override suspend fun toggleFavorite(contactId: String) =
        __execute("UPDATE contacts SET isFavorite = NOT isFavorite WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun updateDisplayName(contactId: String, displayName: String) =
        __execute("UPDATE contacts SET displayName = ? WHERE userId = ?") {
            it.bindText(1, displayName)
            it.bindText(2, contactId)
        }

    override suspend fun deleteContact(contactId: String) =
        __execute("DELETE FROM contacts WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun deleteAllContacts() = __execute("DELETE FROM contacts") { }

    override suspend fun isContact(contactId: String): Boolean =
        __query("SELECT EXISTS(SELECT 1 FROM contacts WHERE userId = ?)", { it.bindText(1, contactId) }) {
            it.step() && it.getLong(0) != 0L
        }

    override suspend fun blockContact(contactId: String) =
        __execute("UPDATE contacts SET isBlocked = 1 WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun unblockContact(contactId: String) =
        __execute("UPDATE contacts SET isBlocked = 0 WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun isBlocked(contactId: String): Boolean =
        __query("SELECT EXISTS(SELECT 1 FROM contacts WHERE userId = ? AND isBlocked = 1)",
            { it.bindText(1, contactId) }) { it.step() && it.getLong(0) != 0L }

    override fun getContactsCount(): Flow<Int> =
        __flow("SELECT COUNT(*) FROM contacts") { if (it.step()) it.getLong(0).toInt() else 0 }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
