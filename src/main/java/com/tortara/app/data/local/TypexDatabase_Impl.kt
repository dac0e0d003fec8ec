package com.tortara.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import com.tortara.app.data.local.dao.ChatDao
import com.tortara.app.data.local.dao.ChatDao_Impl
import com.tortara.app.data.local.dao.ContactDao
import com.tortara.app.data.local.dao.ContactDao_Impl
import com.tortara.app.data.local.dao.GroupDao
import com.tortara.app.data.local.dao.GroupDao_Impl
import com.tortara.app.data.local.dao.MessageDao
import com.tortara.app.data.local.dao.MessageDao_Impl
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.dao.UserDao_Impl
import dbutil.PermissionLauncher
import kotlin.reflect.KClass
import migration.SchemaMigration
import schema.SchemaColumn
import schema.SchemaForeignKey
import schema.SchemaIndex
import schema.SchemaTable
import app.data.sqlite.SqliteConnection
import sqlutil.EncoderImpl

class TypexDatabase_Impl : TypexDatabase() {
  /**
   * Kotlin's default lazy is synchronized. Each DAO is built once, on first use, and the same
   * instance is shared by every calling thread.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  private val _messageDao: Lazy<MessageDao> = lazy {
    MessageDao_Impl(this)
  }

  private val _contactDao: Lazy<ContactDao> = lazy {
    ContactDao_Impl(this)
  }

  private val _groupDao: Lazy<GroupDao> = lazy {
    GroupDao_Impl(this)
  }

  public override fun createOpenDelegate(): RoomOpenDelegate {
    // 11 is the schema version handed to Room along with the two hashes. The first hash is the one
    // stored in room_master_table by createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "2989432b1933ca2094dad86f52a24dde", "359cd9e63220ef3881a1135a93a149a8") {
      public override fun createAllTables(connection: SqliteConnection) {
        // IF NOT EXISTS turns each statement into a no-op for a table or index already present, so
        // rerunning this on a partly built file does not fail.
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `username` TEXT NOT NULL, `email` TEXT, `firstName` TEXT, `lastName` TEXT, `nickname` TEXT, `avatar` TEXT, `bio` TEXT, `publicKey` TEXT NOT NULL, `x25519PublicKey` TEXT NOT NULL, `quantAddress` TEXT, `isOnline` INTEGER NOT NULL, `lastSeen` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection)
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT, `avatar` TEXT, `ownerId` TEXT, `participant1` TEXT, `participant2` TEXT, `lastMessage` TEXT, `lastMessageAt` INTEGER, `lastMessageType` TEXT, `lastMessageSenderId` TEXT, `lastMessageIsRead` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `isMuted` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `memberIds` TEXT NOT NULL, `otherUserId` TEXT, `otherUserUsername` TEXT, `otherUserNickname` TEXT, `otherUserFirstName` TEXT, `otherUserLastName` TEXT, `otherUserAvatar` TEXT, `otherUserPublicKey` TEXT, `otherUserX25519PublicKey` TEXT, `otherUserIsOnline` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_isPinned` ON `chats` (`isPinned`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_isArchived` ON `chats` (`isArchived`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_lastMessageAt` ON `chats` (`lastMessageAt`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_updatedAt` ON `chats` (`updatedAt`)", connection)
        // The two composite indexes list the same columns in opposite order, so either participant
        // can be the leading key. For example, a filter on participant2 alone can still use the
        // second index.
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_participant1_participant2` ON `chats` (`participant1`, `participant2`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_chats_participant2_participant1` ON `chats` (`participant2`, `participant1`)", connection)
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `tempId` TEXT, `chatId` TEXT NOT NULL, `senderId` TEXT NOT NULL, `content` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `fileId` TEXT, `fileName` TEXT, `fileSize` INTEGER, `mimeType` TEXT, `timestamp` INTEGER NOT NULL, `replyToMessageId` TEXT, `replyToSenderName` TEXT, `replyToContent` TEXT, `isEdited` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `forwardedFromId` TEXT, `frankKey` TEXT, `frankCommit` TEXT, `frankSig` TEXT, `frankSenderPub` TEXT, `frankJudgeId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`chatId`) REFERENCES `chats`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )", connection)
        // Besides speeding lookups by chat, this index on the child key lets the cascade find a
        // deleted chat's messages without scanning the whole table.
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_messages_chatId` ON `messages` (`chatId`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_messages_senderId` ON `messages` (`senderId`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_messages_timestamp` ON `messages` (`timestamp`)", connection)
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `contacts` (`userId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `note` TEXT, PRIMARY KEY(`userId`))", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_isFavorite` ON `contacts` (`isFavorite`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_isBlocked` ON `contacts` (`isBlocked`)", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_contacts_displayName` ON `contacts` (`displayName`)", connection)
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `groups` (`gid` TEXT NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT, `createdAtMs` INTEGER NOT NULL, `mode` TEXT NOT NULL, `myMemberId` TEXT NOT NULL, `myRole` TEXT NOT NULL, `rosterVisibleToAll` INTEGER NOT NULL, `showSenderIdentityInChat` INTEGER NOT NULL, `inviteHandle` TEXT, `disappearingSeconds` INTEGER NOT NULL, `lastEpoch` INTEGER NOT NULL, `isClosed` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`gid`))", connection)
        // No foreign key ties members to groups. Deleting a groups row leaves its group_members
        // rows in place.
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS `group_members` (`gid` TEXT NOT NULL, `memberId` TEXT NOT NULL, `role` TEXT NOT NULL, `displayName` TEXT, `avatar` TEXT, `leafIndex` INTEGER NOT NULL, `realUserId` TEXT, `x25519Pub` TEXT, `secpPub` TEXT, `addedAtMs` INTEGER NOT NULL, PRIMARY KEY(`gid`, `memberId`))", connection)
        EncoderImpl.execSql("CREATE INDEX IF NOT EXISTS `index_group_members_gid` ON `group_members` (`gid`)", connection)
        EncoderImpl.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection)
        // This string must equal the first hash passed to the delegate constructor. INSERT OR
        // REPLACE on the fixed id keeps exactly one row, however often this runs.
        EncoderImpl.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2989432b1933ca2094dad86f52a24dde')", connection)
      }

      // Drops only the six data tables and leaves room_master_table in place. A new table has to
      // be added here and also to createAllTables, onValidateSchema, createInvalidationTracker and
      // clearAllTables.
      public override fun dropAllTables(connection: SqliteConnection) {
        EncoderImpl.execSql("DROP TABLE IF EXISTS `users`", connection)
        EncoderImpl.execSql("DROP TABLE IF EXISTS `chats`", connection)
        EncoderImpl.execSql("DROP TABLE IF EXISTS `messages`", connection)
        EncoderImpl.execSql("DROP TABLE IF EXISTS `contacts`", connection)
        EncoderImpl.execSql("DROP TABLE IF EXISTS `groups`", connection)
        EncoderImpl.execSql("DROP TABLE IF EXISTS `group_members`", connection)
      }

      // Nothing extra runs after first creation. All tables and the identity row come from
      // createAllTables.
      public override fun onCreate(connection: SqliteConnection) {
      }

      public override fun onOpen(connection: SqliteConnection) {
        // SQLite starts each new connection with foreign key enforcement off, so this has to run
        // on every open. Without it, the ON DELETE CASCADE from messages.chatId to chats.id never
        // fires, and deleting a chat leaves its messages behind.
        EncoderImpl.execSql("PRAGMA foreign_keys = ON", connection)
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SqliteConnection) {
        // Drop leftover FTS content sync triggers before migrating
        val triggers = buildList {
          // Trigger names are collected into a list before any is dropped, so sqlite_master is not
          // changed while this statement is still stepping over it. With no triggers the list is
          // empty and nothing is dropped.
          connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.step()) {
              add(statement.getText(0))
            }
          }
        }
        for (trigger in triggers) {
          // Only triggers with this prefix are removed, and every other trigger survives
          // migration. None of the tables created here is an FTS table, so once this step has run,
          // no trigger with this prefix remains.
          if (trigger.startsWith("room_fts_content_sync_")) {
            EncoderImpl.execSql("DROP TRIGGER IF EXISTS $trigger", connection)
          }
        }
      }

      // No post-migration step, so triggers removed in onPreMigrate are not recreated.
      public override fun onPostMigrate(connection: SqliteConnection) {
      }

      // Tables are checked in a fixed order and the method returns on the first mismatch, so a
      // report names only one table even if several differ. Each expected column must match its
      // CREATE statement in type, NOT NULL and primary key position. Changing one side without the
      // other makes every open fail here.
      public override fun onValidateSchema(connection: SqliteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUsers: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsUsers.put("id", SchemaColumn("id", "TEXT", true, 1, null, 1))
        _columnsUsers.put("username", SchemaColumn("username", "TEXT", true, 0, null, 1))
        _columnsUsers.put("email", SchemaColumn("email", "TEXT", false, 0, null, 1))
        _columnsUsers.put("firstName", SchemaColumn("firstName", "TEXT", false, 0, null, 1))
        _columnsUsers.put("lastName", SchemaColumn("lastName", "TEXT", false, 0, null, 1))
        _columnsUsers.put("nickname", SchemaColumn("nickname", "TEXT", false, 0, null, 1))
        _columnsUsers.put("avatar", SchemaColumn("avatar", "TEXT", false, 0, null, 1))
        _columnsUsers.put("bio", SchemaColumn("bio", "TEXT", false, 0, null, 1))
        _columnsUsers.put("publicKey", SchemaColumn("publicKey", "TEXT", true, 0, null, 1))
        _columnsUsers.put("x25519PublicKey", SchemaColumn("x25519PublicKey", "TEXT", true, 0, null, 1))
        _columnsUsers.put("quantAddress", SchemaColumn("quantAddress", "TEXT", false, 0, null, 1))
        _columnsUsers.put("isOnline", SchemaColumn("isOnline", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("lastSeen", SchemaColumn("lastSeen", "INTEGER", false, 0, null, 1))
        _columnsUsers.put("createdAt", SchemaColumn("createdAt", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("updatedAt", SchemaColumn("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysUsers: MutableSet<SchemaForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<SchemaIndex> = mutableSetOf()
        val _infoUsers: SchemaTable = SchemaTable("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers: SchemaTable = PermissionLauncher.readTableInfo("users", connection)
        // Compares against the schema read from the open file. The message carries the entity
        // class and both schemas, so the differing column or index can be spotted.
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false,
              "users(com.tortara.app.data.local.entity.UserEntity).\n Expected:\n${_infoUsers}\n Found:\n${_existingUsers}")
        }
        val _columnsChats: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsChats.put("id", SchemaColumn("id", "TEXT", true, 1, null, 1))
        _columnsChats.put("type", SchemaColumn("type", "TEXT", true, 0, null, 1))
        _columnsChats.put("name", SchemaColumn("name", "TEXT", false, 0, null, 1))
        _columnsChats.put("avatar", SchemaColumn("avatar", "TEXT", false, 0, null, 1))
        _columnsChats.put("ownerId", SchemaColumn("ownerId", "TEXT", false, 0, null, 1))
        _columnsChats.put("participant1", SchemaColumn("participant1", "TEXT", false, 0, null, 1))
        _columnsChats.put("participant2", SchemaColumn("participant2", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessage", SchemaColumn("lastMessage", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessageAt", SchemaColumn("lastMessageAt", "INTEGER", false, 0, null, 1))
        _columnsChats.put("lastMessageType", SchemaColumn("lastMessageType", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessageSenderId", SchemaColumn("lastMessageSenderId", "TEXT", false, 0, null,
            1))
        _columnsChats.put("lastMessageIsRead", SchemaColumn("lastMessageIsRead", "INTEGER", true, 0, null,
            1))
        _columnsChats.put("unreadCount", SchemaColumn("unreadCount", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isPinned", SchemaColumn("isPinned", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isMuted", SchemaColumn("isMuted", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isArchived", SchemaColumn("isArchived", "INTEGER", true, 0, null, 1))
        _columnsChats.put("createdAt", SchemaColumn("createdAt", "INTEGER", true, 0, null, 1))
        _columnsChats.put("updatedAt", SchemaColumn("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsChats.put("memberIds", SchemaColumn("memberIds", "TEXT", true, 0, null, 1))
        _columnsChats.put("otherUserId", SchemaColumn("otherUserId", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserUsername", SchemaColumn("otherUserUsername", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserNickname", SchemaColumn("otherUserNickname", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserFirstName", SchemaColumn("otherUserFirstName", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserLastName", SchemaColumn("otherUserLastName", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserAvatar", SchemaColumn("otherUserAvatar", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserPublicKey", SchemaColumn("otherUserPublicKey", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserX25519PublicKey", SchemaColumn("otherUserX25519PublicKey", "TEXT", false, 0,
            null, 1))
        _columnsChats.put("otherUserIsOnline", SchemaColumn("otherUserIsOnline", "INTEGER", true, 0, null,
            1))
        val _foreignKeysChats: MutableSet<SchemaForeignKey> = mutableSetOf()
        val _indicesChats: MutableSet<SchemaIndex> = mutableSetOf()
        _indicesChats.add(SchemaIndex("index_chats_isPinned", false, listOf("isPinned"),
            listOf("ASC")))
        _indicesChats.add(SchemaIndex("index_chats_isArchived", false, listOf("isArchived"),
            listOf("ASC")))
        _indicesChats.add(SchemaIndex("index_chats_lastMessageAt", false, listOf("lastMessageAt"),
            listOf("ASC")))
        _indicesChats.add(SchemaIndex("index_chats_updatedAt", false, listOf("updatedAt"),
            listOf("ASC")))
        _indicesChats.add(SchemaIndex("index_chats_participant1_participant2", false,
            listOf("participant1", "participant2"), listOf("ASC", "ASC")))
        _indicesChats.add(SchemaIndex("index_chats_participant2_participant1", false,
            listOf("participant2", "participant1"), listOf("ASC", "ASC")))
        val _infoChats: SchemaTable = SchemaTable("chats", _columnsChats, _foreignKeysChats, _indicesChats)
        val _existingChats: SchemaTable = PermissionLauncher.readTableInfo("chats", connection)
        if (!_infoChats.equals(_existingChats)) {
          return RoomOpenDelegate.ValidationResult(false,
              "chats(com.tortara.app.data.local.entity.ChatEntity).\n Expected:\n${_infoChats}\n Found:\n${_existingChats}")
        }
        val _columnsMessages: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsMessages.put("id", SchemaColumn("id", "TEXT", true, 1, null, 1))
        _columnsMessages.put("tempId", SchemaColumn("tempId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("chatId", SchemaColumn("chatId", "TEXT", true, 0, null, 1))
        _columnsMessages.put("senderId", SchemaColumn("senderId", "TEXT", true, 0, null, 1))
        _columnsMessages.put("content", SchemaColumn("content", "TEXT", true, 0, null, 1))
        _columnsMessages.put("type", SchemaColumn("type", "TEXT", true, 0, null, 1))
        _columnsMessages.put("status", SchemaColumn("status", "TEXT", true, 0, null, 1))
        _columnsMessages.put("fileId", SchemaColumn("fileId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("fileName", SchemaColumn("fileName", "TEXT", false, 0, null, 1))
        _columnsMessages.put("fileSize", SchemaColumn("fileSize", "INTEGER", false, 0, null, 1))
        _columnsMessages.put("mimeType", SchemaColumn("mimeType", "TEXT", false, 0, null, 1))
        _columnsMessages.put("timestamp", SchemaColumn("timestamp", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("replyToMessageId", SchemaColumn("replyToMessageId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("replyToSenderName", SchemaColumn("replyToSenderName", "TEXT", false, 0, null, 1))
        _columnsMessages.put("replyToContent", SchemaColumn("replyToContent", "TEXT", false, 0, null, 1))
        _columnsMessages.put("isEdited", SchemaColumn("isEdited", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("isPinned", SchemaColumn("isPinned", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("forwardedFromId", SchemaColumn("forwardedFromId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankKey", SchemaColumn("frankKey", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankCommit", SchemaColumn("frankCommit", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankSig", SchemaColumn("frankSig", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankSenderPub", SchemaColumn("frankSenderPub", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankJudgeId", SchemaColumn("frankJudgeId", "TEXT", false, 0, null, 1))
        val _foreignKeysMessages: MutableSet<SchemaForeignKey> = mutableSetOf()
        // The arguments run referenced table, on-delete, on-update. So "CASCADE" pairs with ON
        // DELETE CASCADE in the messages CREATE statement, and "NO ACTION" pairs with ON UPDATE NO
        // ACTION.
        _foreignKeysMessages.add(SchemaForeignKey("chats", "CASCADE", "NO ACTION",
            listOf("chatId"), listOf("id")))
        val _indicesMessages: MutableSet<SchemaIndex> = mutableSetOf()
        _indicesMessages.add(SchemaIndex("index_messages_chatId", false, listOf("chatId"),
            listOf("ASC")))
        _indicesMessages.add(SchemaIndex("index_messages_senderId", false, listOf("senderId"),
            listOf("ASC")))
        _indicesMessages.add(SchemaIndex("index_messages_timestamp", false, listOf("timestamp"),
            listOf("ASC")))
        val _infoMessages: SchemaTable = SchemaTable("messages", _columnsMessages,
            _foreignKeysMessages, _indicesMessages)
        val _existingMessages: SchemaTable = PermissionLauncher.readTableInfo("messages", connection)
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenDelegate.ValidationResult(false,
              "messages(com.tortara.app.data.local.entity.MessageEntity).\n Expected:\n${_infoMessages}\n Found:\n${_existingMessages}")
        }
        val _columnsContacts: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsContacts.put("userId", SchemaColumn("userId", "TEXT", true, 1, null, 1))
        _columnsContacts.put("displayName", SchemaColumn("displayName", "TEXT", true, 0, null, 1))
        _columnsContacts.put("addedAt", SchemaColumn("addedAt", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("isFavorite", SchemaColumn("isFavorite", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("isBlocked", SchemaColumn("isBlocked", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("note", SchemaColumn("note", "TEXT", false, 0, null, 1))
        val _foreignKeysContacts: MutableSet<SchemaForeignKey> = mutableSetOf()
        val _indicesContacts: MutableSet<SchemaIndex> = mutableSetOf()
        _indicesContacts.add(SchemaIndex("index_contacts_isFavorite", false, listOf("isFavorite"),
            listOf("ASC")))
        _indicesContacts.add(SchemaIndex("index_contacts_isBlocked", false, listOf("isBlocked"),
            listOf("ASC")))
        _indicesContacts.add(SchemaIndex("index_contacts_displayName", false, listOf("displayName"),
            listOf("ASC")))
        val _infoContacts: SchemaTable = SchemaTable("contacts", _columnsContacts, _foreignKeysContacts,
            _indicesContacts)
        val _existingContacts: SchemaTable = PermissionLauncher.readTableInfo("contacts", connection)
        if (!_infoContacts.equals(_existingContacts)) {
          return RoomOpenDelegate.ValidationResult(false,
              "contacts(com.tortara.app.data.local.entity.ContactEntity).\n Expected:\n${_infoContacts}\n Found:\n${_existingContacts}")
        }
        val _columnsGroups: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsGroups.put("gid", SchemaColumn("gid", "TEXT", true, 1, null, 1))
        _columnsGroups.put("name", SchemaColumn("name", "TEXT", true, 0, null, 1))
        _columnsGroups.put("avatar", SchemaColumn("avatar", "TEXT", false, 0, null, 1))
        _columnsGroups.put("createdAtMs", SchemaColumn("createdAtMs", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("mode", SchemaColumn("mode", "TEXT", true, 0, null, 1))
        _columnsGroups.put("myMemberId", SchemaColumn("myMemberId", "TEXT", true, 0, null, 1))
        _columnsGroups.put("myRole", SchemaColumn("myRole", "TEXT", true, 0, null, 1))
        _columnsGroups.put("rosterVisibleToAll", SchemaColumn("rosterVisibleToAll", "INTEGER", true, 0, null,
            1))
        _columnsGroups.put("showSenderIdentityInChat",
            SchemaColumn("showSenderIdentityInChat", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("inviteHandle", SchemaColumn("inviteHandle", "TEXT", false, 0, null, 1))
        _columnsGroups.put("disappearingSeconds",
            SchemaColumn("disappearingSeconds", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("lastEpoch", SchemaColumn("lastEpoch", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("isClosed", SchemaColumn("isClosed", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("updatedAtMs", SchemaColumn("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _foreignKeysGroups: MutableSet<SchemaForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<SchemaIndex> = mutableSetOf()
        val _infoGroups: SchemaTable = SchemaTable("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups)
        val _existingGroups: SchemaTable = PermissionLauncher.readTableInfo("groups", connection)
        if (!_infoGroups.equals(_existingGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              "groups(com.tortara.app.data.local.entity.GroupEntity).\n Expected:\n${_infoGroups}\n Found:\n${_existingGroups}")
        }
        val _columnsGroupMembers: MutableMap<String, SchemaColumn> = LinkedHashMap()
        _columnsGroupMembers.put("gid", SchemaColumn("gid", "TEXT", true, 1, null, 1))
        // Position 2 after gid at 1 mirrors PRIMARY KEY(`gid`, `memberId`). Swapping the key order
        // in either place breaks validation.
        _columnsGroupMembers.put("memberId", SchemaColumn("memberId", "TEXT", true, 2, null, 1))
        _columnsGroupMembers.put("role", SchemaColumn("role", "TEXT", true, 0, null, 1))
        _columnsGroupMembers.put("displayName", SchemaColumn("displayName", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("avatar", SchemaColumn("avatar", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("leafIndex", SchemaColumn("leafIndex", "INTEGER", true, 0, null, 1))
        _columnsGroupMembers.put("realUserId", SchemaColumn("realUserId", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("x25519Pub", SchemaColumn("x25519Pub", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("secpPub", SchemaColumn("secpPub", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("addedAtMs", SchemaColumn("addedAtMs", "INTEGER", true, 0, null, 1))
        val _foreignKeysGroupMembers: MutableSet<SchemaForeignKey> = mutableSetOf()
        val _indicesGroupMembers: MutableSet<SchemaIndex> = mutableSetOf()
        _indicesGroupMembers.add(SchemaIndex("index_group_members_gid", false, listOf("gid"),
            listOf("ASC")))
        val _infoGroupMembers: SchemaTable = SchemaTable("group_members", _columnsGroupMembers,
            _foreignKeysGroupMembers, _indicesGroupMembers)
        val _existingGroupMembers: SchemaTable = PermissionLauncher.readTableInfo("group_members", connection)
        if (!_infoGroupMembers.equals(_existingGroupMembers)) {
          return RoomOpenDelegate.ValidationResult(false,
              "group_members(com.tortara.app.data.local.entity.GroupMemberEntity).\n Expected:\n${_infoGroupMembers}\n Found:\n${_existingGroupMembers}")
        }
        // Reached only when all six tables match their expected columns, foreign keys and indexes.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because the schema has no FTS shadow tables and no views. The tracked
    // names must match the created tables exactly.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables,
        "users", "chats", "messages", "contacts", "groups", "group_members")
  }

  public override fun clearAllTables() {
    // true is passed because messages references chats through a foreign key, which the clear has
    // to account for while foreign keys are enforced.
    super.performClear(true, "users", "chats", "messages", "contacts", "groups", "group_members")
  }

  public override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>,
      List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>,
        List<KClass<out Any>>> = LinkedHashMap()
    // One entry per DAO, kept in insertion order by LinkedHashMap. An added DAO needs its own
    // entry here.
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactDao::class, ContactDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupDao::class, GroupDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out Any>> {
    // No auto-migration specs are declared, so the returned set is always empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out Any>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out Any>, Any>): List<SchemaMigration> {
    // Always empty, and the passed-in specs map is never read.
    val _autoMigrations: MutableList<SchemaMigration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userDao(): UserDao = _userDao.value

  public override fun chatDao(): ChatDao = _chatDao.value

  public override fun messageDao(): MessageDao = _messageDao.value

  public override fun contactDao(): ContactDao = _contactDao.value

  public override fun groupDao(): GroupDao = _groupDao.value
}
