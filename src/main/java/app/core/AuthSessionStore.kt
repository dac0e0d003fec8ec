package app.core

import android.content.Context
import com.tortara.app.data.local.TypexDatabase
import com.tortara.app.data.repository.LocalDataWiper
import java.io.File

/**
 * The account's local data, wiped on logout: every database table, the per-conversation and
 * contact prefs, the call history and the cached media. Device settings stay.
 */
class AuthSessionStore(
    private val database: TypexDatabase,
    private val context: Context,
) : LocalDataWiper {
    override suspend fun wipe() {
        database.clearAllTables()
        listOf("typex_chat_timers", "timer_prefs", "typex_disappearing", "typex_deleted_contacts", "typex_peer_home")
            .forEach { context.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
        File(context.filesDir, "call_history.json").delete()
        File(context.cacheDir, "media").deleteRecursively()
        context.cacheDir.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
    }
}
