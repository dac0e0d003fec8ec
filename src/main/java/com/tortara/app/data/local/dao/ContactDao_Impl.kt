/*
 * Implements ContactDao over a RoomDatabase with one SQL statement on the contacts table per call.
 * Writes run in their own transaction, one-shot reads run read-only outside one, and the three
 * Flow reads come from createFlow, so they re-query when a table they watch changes. Inserts and
 * updates share __bindContact for the six columns, and every SELECT * is mapped by __readContacts.
 * A schema change therefore touches the adapters' SQL, the binder and the reader together. The
 * static companion functions take a connection and run their statement through runStatement.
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
    /**
     * Used only to convert addedAt between an Instant and its Long column.
     */
    private val __converters: Converters = Converters()

    /**
     * INSERT OR REPLACE makes an insert that conflicts on a unique key overwrite all six stored
     * columns with the new entity's values, so re-adding a contact keeps neither its earlier note
     * nor its flags.
     */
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
            // Position 7 is the WHERE userId placeholder after the six SET values; an id not in
            // the table updates nothing.
            statement.bindText(7, entity.userId)
        }
    }

    private fun __bindContact(statement: SQLiteStatement, entity: ContactEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.displayName)
        val _tmp = __converters.fromInstant(entity.addedAt)
        // A null from the converter is bound as NULL, but __readContacts rejects a NULL addedAt
        // when the row is read back.
        if (_tmp == null) statement.bindNull(3) else statement.bindLong(3, _tmp)
        statement.bindLong(4, if (entity.isFavorite) 1L else 0L)
        statement.bindLong(5, if (entity.isBlocked) 1L else 0L)
        val _tmpNote: String? = entity.note
        // note is optional and stays NULL when absent.
        if (_tmpNote == null) statement.bindNull(6) else statement.bindText(6, _tmpNote)
    }

    /** Reads every row of a SELECT * on contacts; a NULL addedAt throws. */
    private fun __readContacts(_stmt: SQLiteStatement): List<ContactEntity> {
        // Indexes are resolved by name once, before stepping; a missing column throws before any
        // row is read.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsBlocked: Int = getColumnIndexOrThrow(_stmt, "isBlocked")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
            // addedAt is read as nullable first so it can pass through the converter; error() then
            // throws IllegalStateException if it was NULL.
            val _tmp: Long? = if (_stmt.isNull(_columnIndexOfAddedAt)) null else _stmt.getLong(_columnIndexOfAddedAt)
            // Flags stored as 1 or 0 read back as true for any non-zero value; userId and
            // displayName are read without a NULL check.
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

    /**
     * Shared read-only query helper, used by getContactsByIds, isContact and isBlocked.
     */
    private suspend fun <T> __query(_sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T): T =
        __db.queryStatement(_sql, bind, read)

    private fun <T> __flow(_sql: String, read: (SQLiteStatement) -> T): Flow<T> =
        __db.flowStatement("contacts", _sql, { }, read)

    /**
     * Runs one write statement in its own transaction; the toggle, delete and block methods use
     * it.
     */
    private suspend fun __execute(_sql: String, bind: (SQLiteStatement) -> Unit) = __db.executeStatement(_sql, bind)

    /**
     * Watches both contacts and users, so the list re-queries when either table is written.
     */
    override fun getAllContacts(): Flow<List<ContactEntity>> =
        createFlow(__db, false, arrayOf("contacts", "users"), onConnection(ContactDaoCall(this, 0)))

    /**
     * One-shot read, read-only and outside a transaction.
     */
    override suspend fun getAllContactsList(): List<ContactEntity> =
        performSuspending(__db, true, false, onConnection(ContactDaoCall(this, 1)))

    override suspend fun insertContact(contact: ContactEntity) {
        performSuspending(__db, false, true, onConnection<Any>(ContactEntityDaoCall(this, contact, 0)))
    }

    /**
     * All contacts are inserted in one transaction; an exception on any of them rolls back the
     * whole batch.
     */
    override suspend fun insertContacts(contacts: List<ContactEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfContactEntity.insert(_connection, contacts)
        }
    }

    override suspend fun getContactById(contactId: String): ContactEntity? =
        performSuspending(__db, true, false, onConnection(ContactStringDaoCall(contactId, this, 0)))

    override suspend fun searchContacts(query: String): List<ContactEntity> =
        performSuspending(__db, true, false, onConnection(ContactStringDaoCall(query, this, 1)))

    /** One placeholder per id; an empty list matches nothing. */
    override suspend fun getContactsByIds(contactIds: List<String>): List<ContactEntity> =
        __query("SELECT * FROM contacts WHERE userId IN (" + contactIds.joinToString(",") { "?" } + ")",
            { _stmt -> contactIds.forEachIndexed { i, id -> _stmt.bindText(i + 1, id) } }) { __readContacts(it) }

    /**
     * Watches only contacts, unlike getAllContacts, which also watches users.
     */
    override fun getFavoriteContacts(): Flow<List<ContactEntity>> =
        createFlow(__db, false, arrayOf("contacts"), onConnection(ContactDaoCall(this, 2)))

    override suspend fun getAllContactIds(): List<String> =
        performSuspending(__db, true, false, onConnection(MultiLambda(23)))

    override suspend fun updateContact(contact: ContactEntity) {
        performSuspending(__db, false, true, onConnection<Any>(ContactEntityDaoCall(this, contact, 1)))
    }

    /**
     * NOT flips 1 to 0 and 0 to 1 inside SQL; two calls restore the original value, and an unknown
     * id changes nothing.
     */
    override suspend fun toggleFavorite(contactId: String) =
        __execute("UPDATE contacts SET isFavorite = NOT isFavorite WHERE userId = ?") { it.bindText(1, contactId) }

    /**
     * Runs as a write transaction; the call object receives the id first and the new name second.
     */
    override suspend fun updateDisplayName(contactId: String, displayName: String) {
        performSuspending(__db, false, true, onConnection<Any>(TwoStringDaoCall(contactId, displayName, 1)))
    }

    override suspend fun deleteContact(contactId: String) =
        __execute("DELETE FROM contacts WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun deleteAllContacts() {
        performSuspending(__db, false, true, onConnection<Any>(MultiLambda(25)))
    }

    /**
     * EXISTS always yields one row holding 0 or 1, so the stored value decides the answer.
     */
    override suspend fun isContact(contactId: String): Boolean =
        __query("SELECT EXISTS(SELECT 1 FROM contacts WHERE userId = ?)", { it.bindText(1, contactId) }) {
            it.step() && it.getLong(0) != 0L
        }

    override suspend fun blockContact(contactId: String) =
        __execute("UPDATE contacts SET isBlocked = 1 WHERE userId = ?") { it.bindText(1, contactId) }

    override suspend fun unblockContact(contactId: String) =
        __execute("UPDATE contacts SET isBlocked = 0 WHERE userId = ?") { it.bindText(1, contactId) }

    /**
     * Like isContact but filtered on isBlocked = 1, so both a contact stored as unblocked and an
     * unknown id give false.
     */
    override suspend fun isBlocked(contactId: String): Boolean =
        __query("SELECT EXISTS(SELECT 1 FROM contacts WHERE userId = ? AND isBlocked = 1)",
            { it.bindText(1, contactId) }) { it.step() && it.getLong(0) != 0L }

    /**
     * Re-counted after every write to contacts.
     */
    override fun getContactsCount(): Flow<Int> =
        createFlow(__db, false, arrayOf("contacts"), onConnection(MultiLambda(24)))

    public companion object {
        /** MultiLambda kind 23: every contact's user id. */
        @JvmStatic
        public fun getManualContacts(_connection: SQLiteConnection): List<String> =
            _connection.runStatement("SELECT userId FROM contacts", { }) { _stmt ->
                val _result: MutableList<String> = mutableListOf()
                // Adds one string per row; an empty table gives an empty list.
                while (_stmt.step()) _result.add(_stmt.getText(0))
                _result
            }

        /** MultiLambda kind 24: the number of contacts. */
        @JvmStatic
        public fun count(_connection: SQLiteConnection): Int =
            _connection.runStatement("SELECT COUNT(*) FROM contacts", { }) { if (it.step()) it.getLong(0).toInt() else 0 }

        /** MultiLambda kind 25: deletes every contact. */
        @JvmStatic
        public fun getFriends(_connection: SQLiteConnection): Any =
            _connection.runStatement("DELETE FROM contacts", { }) { it.step(); Unit }

        // Same statement as allContactsListLambda below. ORDER BY displayName uses SQLite's
        // default BINARY collation, so uppercase names sort before lowercase ones.
        @JvmStatic
        public fun allContactsLambda(dao: ContactDao_Impl, _connection: SQLiteConnection): List<ContactEntity> =
            _connection.runStatement("SELECT * FROM contacts ORDER BY displayName ASC", { }) { dao.__readContacts(it) }

        @JvmStatic
        public fun allContactsListLambda(dao: ContactDao_Impl, _connection: SQLiteConnection): List<ContactEntity> =
            _connection.runStatement("SELECT * FROM contacts ORDER BY displayName ASC", { }) { dao.__readContacts(it) }

        // isFavorite = 1 matches only rows stored as exactly 1, which is what __bindContact and
        // toggleFavorite write.
        @JvmStatic
        public fun favoriteContactsLambda(dao: ContactDao_Impl, _connection: SQLiteConnection): List<ContactEntity> =
            _connection.runStatement("SELECT * FROM contacts WHERE isFavorite = 1 ORDER BY displayName ASC", { }) { dao.__readContacts(it) }

        // Inserts through the REPLACE adapter on the given connection and returns Unit, because
        // the block type needs an Any result.
        @JvmStatic
        public fun insertContactLambda(dao: ContactDao_Impl, contact: ContactEntity, _connection: SQLiteConnection): Any {
            dao.__insertAdapterOfContactEntity.insert(_connection, contact)
            return Unit
        }

        // Runs the UPDATE OR ABORT adapter for one contact; a userId that is not stored changes
        // nothing.
        @JvmStatic
        public fun updateContactLambda(dao: ContactDao_Impl, contact: ContactEntity, _connection: SQLiteConnection): Any {
            dao.__updateAdapterOfContactEntity.handle(_connection, contact)
            return Unit
        }

        @JvmStatic
        public fun contactByIdLambda(contactId: String, dao: ContactDao_Impl, _connection: SQLiteConnection): ContactEntity? =
            _connection.runStatement("SELECT * FROM contacts WHERE userId = ?", { it.bindText(1, contactId) }) {
                // firstOrNull gives null when no contact has this id.
                dao.__readContacts(it).firstOrNull()
            }

        // The query is wrapped in % on both sides, so it matches anywhere in displayName; a % or _
        // inside it acts as a wildcard, and SQLite's LIKE ignores ASCII letter case. Example: "an"
        // matches "Anna" and "Ivan".
        @JvmStatic
        public fun searchContactsLambda(query: String, dao: ContactDao_Impl, _connection: SQLiteConnection): List<ContactEntity> =
            _connection.runStatement("SELECT * FROM contacts WHERE displayName LIKE '%' || ? || '%' ORDER BY displayName ASC",
                { it.bindText(1, query) }) { dao.__readContacts(it) }

        // Sets displayName for one userId; stepping once executes the UPDATE, and an unknown id
        // leaves the table unchanged.
        @JvmStatic
        public fun updateDisplayNameLambda(contactId: String, displayName: String, _connection: SQLiteConnection): Any =
            _connection.runStatement("UPDATE contacts SET displayName = ? WHERE userId = ?", {
                it.bindText(1, displayName)
                it.bindText(2, contactId)
            }) { it.step(); Unit }
        // Declares no converter classes for Room; this DAO creates its own Converters.
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
