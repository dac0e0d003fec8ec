/*
 * Implements UserDao for the users table using Room's SQLite driver API. Writes go through two
 * adapters that share __bindUser, so the insert and the update bind the same 15 columns in the
 * same order, and every whole-row read goes through __readUsers. Suspending calls run through
 * performSuspending: lookups use a read-only connection and writes run inside a transaction. The
 * two Flow methods use createFlow on the users table, so they emit again after that table changes.
 * Several methods pass their work as objects built from this DAO and a number; the companion
 * functions take the DAO as a parameter and reach its private members through with(dao).
 */
package com.tortara.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.tortara.app.data.local.Converters
import com.tortara.app.data.local.entity.UserEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Data access for the users table, written in the form Room generates: each method prepares one
 * statement in its own connection scope and closes it in a finally block.
 */
class UserDao_Impl(
    private val __db: RoomDatabase,
) : UserDao {
    /**
     * Converts Instant fields to and from the nullable Long values bound to and read from the
     * lastSeen, createdAt and updatedAt columns.
     */
    private val __converters: Converters = Converters()

    /**
     * With INSERT OR REPLACE, inserting an id that already exists deletes the old row and writes
     * the new one, so insertUser and insertUsers also act as upserts. The column list must match
     * the bind order in __bindUser.
     */
    private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity> = object : EntityInsertAdapter<UserEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `users` (`id`,`username`,`email`,`firstName`,`lastName`,`nickname`,`avatar`,`bio`,`publicKey`,`x25519PublicKey`,`quantAddress`,`isOnline`,`lastSeen`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: UserEntity) {
            __bindUser(statement, entity)
        }
    }

    /**
     * Binds the same 15 SET values, then binds the id again as parameter 16 for the WHERE clause,
     * so the row is found by the entity's own id. An id with no stored row changes nothing, and OR
     * ABORT backs out this statement on a constraint failure.
     */
    private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity> = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
        override fun createQuery(): String = "UPDATE OR ABORT `users` SET `id` = ?,`username` = ?,`email` = ?,`firstName` = ?,`lastName` = ?,`nickname` = ?,`avatar` = ?,`bio` = ?,`publicKey` = ?,`x25519PublicKey` = ?,`quantAddress` = ?,`isOnline` = ?,`lastSeen` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: UserEntity) {
            __bindUser(statement, entity)
            statement.bindText(16, entity.id)
        }
    }

    /** Binds the 15 columns in table order; nullable values are bound as NULL when absent. */
    private fun __bindUser(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.username)
        __bindNullableText(statement, 3, entity.email)
        __bindNullableText(statement, 4, entity.firstName)
        __bindNullableText(statement, 5, entity.lastName)
        __bindNullableText(statement, 6, entity.nickname)
        __bindNullableText(statement, 7, entity.avatar)
        __bindNullableText(statement, 8, entity.bio)
        statement.bindText(9, entity.publicKey)
        statement.bindText(10, entity.x25519PublicKey)
        __bindNullableText(statement, 11, entity.quantAddress)
        // Booleans are stored as 1 or 0, and __readUsers reads any nonzero value as true.
        statement.bindLong(12, if (entity.isOnline) 1L else 0L)
        // All three timestamps go through the converter, and a null result binds NULL, but
        // __readUsers accepts NULL only for lastSeen.
        __bindNullableLong(statement, 13, __converters.fromInstant(entity.lastSeen))
        __bindNullableLong(statement, 14, __converters.fromInstant(entity.createdAt))
        __bindNullableLong(statement, 15, __converters.fromInstant(entity.updatedAt))
    }

    private fun __bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindText(index, value)
    }

    private fun __bindNullableLong(statement: SQLiteStatement, index: Int, value: Long?) {
        if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
    }

    /** Reads every row of a SELECT * on users; a NULL in a non-null Instant column throws. */
    private fun __readUsers(_stmt: SQLiteStatement): List<UserEntity> {
        // Column indexes are looked up by name once, before stepping, so column order in SELECT *
        // does not matter, and a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfNickname: Int = getColumnIndexOrThrow(_stmt, "nickname")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfPublicKey: Int = getColumnIndexOrThrow(_stmt, "publicKey")
        val _columnIndexOfX25519PublicKey: Int = getColumnIndexOrThrow(_stmt, "x25519PublicKey")
        val _columnIndexOfQuantAddress: Int = getColumnIndexOrThrow(_stmt, "quantAddress")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfLastSeen: Int = getColumnIndexOrThrow(_stmt, "lastSeen")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<UserEntity> = mutableListOf()
        // Each step moves to the next row; the list stays empty when the query matches nothing.
        while (_stmt.step()) {
            // text and long turn a NULL cell into null for the nullable fields; id, username,
            // publicKey and x25519PublicKey are read with getText directly.
            fun text(i: Int): String? = if (_stmt.isNull(i)) null else _stmt.getText(i)
            fun long(i: Int): Long? = if (_stmt.isNull(i)) null else _stmt.getLong(i)
            _result.add(
                UserEntity(
                    id = _stmt.getText(_columnIndexOfId),
                    username = _stmt.getText(_columnIndexOfUsername),
                    email = text(_columnIndexOfEmail),
                    firstName = text(_columnIndexOfFirstName),
                    lastName = text(_columnIndexOfLastName),
                    nickname = text(_columnIndexOfNickname),
                    avatar = text(_columnIndexOfAvatar),
                    bio = text(_columnIndexOfBio),
                    publicKey = _stmt.getText(_columnIndexOfPublicKey),
                    x25519PublicKey = _stmt.getText(_columnIndexOfX25519PublicKey),
                    quantAddress = text(_columnIndexOfQuantAddress),
                    isOnline = _stmt.getLong(_columnIndexOfIsOnline).toInt() != 0,
                    lastSeen = __converters.toInstant(long(_columnIndexOfLastSeen)),
                    createdAt = __converters.toInstant(long(_columnIndexOfCreatedAt))
                        ?: error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL."),
                    updatedAt = __converters.toInstant(long(_columnIndexOfUpdatedAt))
                        ?: error("Expected NON-NULL 'kotlinx.datetime.Instant', but it was NULL."),
                )
            )
        }
        return _result
    }

    override suspend fun insertUser(user: UserEntity) {
        // Runs on a writable connection inside a transaction; updateUser makes the same call with
        // 1 in place of 0.
        performSuspending(__db, false, true, onConnection<Any>(UserEntityDaoCall(this, user, 0)))
    }

    override suspend fun insertUsers(users: List<UserEntity>) {
        // The adapter inserts the whole list within one transaction, so a failure on any row rolls
        // back the others; an empty list writes no rows.
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfUserEntity.insert(_connection, users)
        }
    }

    override suspend fun getUserById(userId: String): UserEntity? {
        // Read-only connection without a transaction; getUserByIdFlow and searchUsers build the
        // same wrapper with 1 and 2 in place of 0.
        return performSuspending(__db, true, false, onConnection(UserStringDaoCall(userId, this, 0)))
    }

    override fun getUserByIdFlow(userId: String): Flow<UserEntity?> {
        // createFlow reruns the lookup after any change to the users table, not only changes to
        // this id's row.
        return createFlow(__db, false, arrayOf("users"), onConnection(UserStringDaoCall(userId, this, 1)))
    }

    /** One placeholder per id; an empty list matches nothing. */
    override suspend fun getUsersByIds(userIds: List<String>): List<UserEntity> {
        // For ids [a, b] this builds IN (?,?) and binds a at 1 and b at 2; the statement text
        // depends on the list size, so it is prepared on each call.
        val _sql: String = "SELECT * FROM users WHERE id IN (" + userIds.joinToString(",") { "?" } + ")"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                userIds.forEachIndexed { i, id -> _stmt.bindText(i + 1, id) }
                __readUsers(_stmt)
            } finally {
                // Closing in finally releases the statement even when binding or reading throws.
                _stmt.close()
            }
        }
    }

    override suspend fun searchUsers(query: String): List<UserEntity> {
        return performSuspending(__db, true, false, onConnection(UserStringDaoCall(query, this, 2)))
    }

    override fun getAllUsers(): Flow<List<UserEntity>> {
        // Emits the full table again after any change to users.
        return createFlow(__db, false, arrayOf("users"), onConnection(UserDaoCall(this, 0)))
    }

    override suspend fun getAllUsersList(): List<UserEntity> {
        return performSuspending(__db, true, false, onConnection(UserDaoCall(this, 1)))
    }

    override suspend fun updateUser(user: UserEntity) {
        performSuspending(__db, false, true, onConnection<Any>(UserEntityDaoCall(this, user, 1)))
    }

    override suspend fun updateOnlineStatus(userId: String, isOnline: Boolean) {
        performSuspending(__db, false, true, onConnection<Any>(StringFlagDaoCall(userId, 4, isOnline)))
    }

    override suspend fun deleteUser(userId: String) {
        __execute("DELETE FROM users WHERE id = ?") { _stmt -> _stmt.bindText(1, userId) }
    }

    override suspend fun deleteAllUsers() {
        // With no WHERE clause, every user row is removed.
        __execute("DELETE FROM users") { }
    }

    private suspend fun __execute(_sql: String, bind: (SQLiteStatement) -> Unit) = __db.executeStatement(_sql, bind)

    /**
     * Members here are static on the JVM and take the DAO as a parameter; with(dao) lets them use
     * its private adapters and __readUsers, which a companion object may access.
     */
    public companion object {
        // Writes 1 or 0 to isOnline for one id; step runs the update once, and the function
        // returns Unit.
        @JvmStatic
        public fun updateOnlineStatusLambda(_connection: SQLiteConnection, userId: String, isOnline: Boolean): Any =
            _connection.runStatement("UPDATE users SET isOnline = ? WHERE id = ?", { _stmt ->
                _stmt.bindLong(1, if (isOnline) 1L else 0L)
                // Placeholders are numbered in SQL order: the flag comes first, then the id.
                _stmt.bindText(2, userId)
            }) { it.step(); Unit }

        @JvmStatic
        public fun insertUserLambda(dao: UserDao_Impl, user: UserEntity, _connection: SQLiteConnection): Any = with(dao) {
            // Goes through the INSERT OR REPLACE adapter, so a user with an existing id overwrites
            // that row.
            __insertAdapterOfUserEntity.insert(_connection, user)
            Unit
        }

        @JvmStatic
        public fun updateUserLambda(dao: UserDao_Impl, user: UserEntity, _connection: SQLiteConnection): Any = with(dao) {
            // handle runs the UPDATE bound with this entity's id, so no row is added when that id
            // is absent.
            __updateAdapterOfUserEntity.handle(_connection, user)
            Unit
        }

        @JvmStatic
        public fun userByIdLambda(userId: String, dao: UserDao_Impl, _connection: SQLiteConnection): UserEntity? = with(dao) {
            val _sql: String = "SELECT * FROM users WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, userId)
                // The id is the primary key, so at most one row matches; firstOrNull gives null
                // when none does.
                __readUsers(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }

        // Runs the same statement as userByIdLambda.
        @JvmStatic
        public fun userByIdFlowLambda(userId: String, dao: UserDao_Impl, _connection: SQLiteConnection): UserEntity? = with(dao) {
            val _sql: String = "SELECT * FROM users WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, userId)
                __readUsers(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }

        @JvmStatic
        public fun searchUsersLambda(query: String, dao: UserDao_Impl, _connection: SQLiteConnection): List<UserEntity> = with(dao) {
            // Matches the query anywhere in username or nickname; SQLite's LIKE ignores ASCII case
            // and treats % and _ in the query as wildcards. An empty query becomes '%%', which
            // matches every row whose username is not NULL.
            val _sql: String = "SELECT * FROM users WHERE username LIKE '%' || ? || '%' OR nickname LIKE '%' || ? || '%'"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The same text is bound twice because each LIKE has its own placeholder.
                _stmt.bindText(1, query)
                _stmt.bindText(2, query)
                __readUsers(_stmt)
            } finally {
                _stmt.close()
            }
        }

        @JvmStatic
        public fun allUsersLambda(dao: UserDao_Impl, _connection: SQLiteConnection): List<UserEntity> = with(dao) {
            // There is no filter and no ORDER BY, so rows come back in whatever order SQLite
            // returns.
            val _sql: String = "SELECT * FROM users"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUsers(_stmt)
            } finally {
                _stmt.close()
            }
        }

        // Runs the same statement as allUsersLambda.
        @JvmStatic
        public fun allUsersListLambda(dao: UserDao_Impl, _connection: SQLiteConnection): List<UserEntity> = with(dao) {
            val _sql: String = "SELECT * FROM users"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUsers(_stmt)
            } finally {
                _stmt.close()
            }
        }
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
