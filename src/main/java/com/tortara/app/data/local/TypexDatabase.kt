/*
 * Declares the Room database over six entity tables and exposes five DAOs. Room generates the
 * implementation, and TypexDatabaseFactory opens it encrypted with a SQLCipher passphrase.
 */
package com.tortara.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tortara.app.data.local.dao.ChatDao
import com.tortara.app.data.local.dao.ContactDao
import com.tortara.app.data.local.dao.GroupDao
import com.tortara.app.data.local.dao.MessageDao
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.ChatEntity
import com.tortara.app.data.local.entity.ContactEntity
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.data.local.entity.MessageEntity
import com.tortara.app.data.local.entity.UserEntity

/** The app's database; [TypexDatabase_Impl] holds its schema. */
@Database(
    entities = [UserEntity::class, ChatEntity::class, MessageEntity::class, ContactEntity::class,
        GroupEntity::class, GroupMemberEntity::class],
    version = 11,
    exportSchema = false,
)
/**
 * Converters supplies the column type conversions for every entity and DAO here. Any change to an
 * entity needs a higher version and a migration, because the factory's builder sets no fallback
 * and Room then refuses to open the database.
 */
@TypeConverters(Converters::class)
abstract class TypexDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun chatDao(): ChatDao
    abstract fun messageDao(): MessageDao
    abstract fun contactDao(): ContactDao
    abstract fun groupDao(): GroupDao
}
