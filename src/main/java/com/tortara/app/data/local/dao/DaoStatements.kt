package com.tortara.app.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * The statement round trips the hand-written DAOs share, in the form Room generates: one statement
 * prepared in its own connection scope and closed in a finally block.
 */

/** A read-only query outside a transaction. */
internal suspend fun <T> RoomDatabase.queryStatement(
    sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T
): T = performSuspending(this, true, false) { connection ->
    val stmt: SQLiteStatement = connection.prepare(sql)
    try {
        bind(stmt)
        read(stmt)
    } finally {
        stmt.close()
    }
}

/** The same query re-run whenever [table] is invalidated. */
internal fun <T> RoomDatabase.flowStatement(
    table: String, sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T
): Flow<T> = createFlow(this, false, arrayOf(table)) { connection ->
    val stmt: SQLiteStatement = connection.prepare(sql)
    try {
        bind(stmt)
        read(stmt)
    } finally {
        stmt.close()
    }
}

/** Runs one write statement in its own transaction. */
internal suspend fun RoomDatabase.executeStatement(sql: String, bind: (SQLiteStatement) -> Unit) {
    performSuspending(this, false, true) { connection ->
        val stmt: SQLiteStatement = connection.prepare(sql)
        try {
            bind(stmt)
            stmt.step()
        } finally {
            stmt.close()
        }
        Unit
    }
}
