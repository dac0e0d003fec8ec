package com.tortara.app.data.local.dao

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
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

/** One statement on a connection the caller holds: prepared, bound, read, closed in finally. */
internal fun <T> SQLiteConnection.runStatement(
    sql: String, bind: (SQLiteStatement) -> Unit, read: (SQLiteStatement) -> T
): T {
    val stmt: SQLiteStatement = prepare(sql)
    try {
        bind(stmt)
        return read(stmt)
    } finally {
        stmt.close()
    }
}

/** A *DaoCall (a Java Function1 over the connection) in the block type Room's helpers take. */
@Suppress("UNCHECKED_CAST")
internal fun <R> onConnection(call: Function1<*, *>): (SQLiteConnection) -> R = call as (SQLiteConnection) -> R

/** Offset.x and the scope's width for PointerOffsetDaoCall: Java cannot call the inline-class accessors. */
fun pointerX(offset: Any): Float = (offset as Offset).x

fun pointerWidth(scope: PointerInputScope): Int = scope.size.width
