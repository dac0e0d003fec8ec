package com.tortara.app.data.local

import android.content.Context
import androidx.room.Room
import java.security.SecureRandom
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/** Opens the app's database, encrypted by SQLCipher with a passphrase kept in secure storage. */
object TypexDatabaseFactory {
    private const val DATABASE_NAME = "typex.db"

    /** 32 random bytes. */
    fun generatePassphrase(): ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) }

    fun createEncrypted(context: Context, passphrase: ByteArray): TypexDatabase {
        System.loadLibrary("sqlcipher")
        return Room.databaseBuilder(context.applicationContext, TypexDatabase::class.java, DATABASE_NAME)
            .openHelperFactory(SupportOpenHelperFactory(passphrase))
            .build()
    }
}
