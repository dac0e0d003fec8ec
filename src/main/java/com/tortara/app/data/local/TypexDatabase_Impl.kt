/*
 * Defines the Room database class that opens the local SQLite store for users, chats, messages,
 * contacts, groups and group members, and hands out one DAO per area. Room calls
 * createOpenDelegate to get the callbacks that create tables on first open, check the stored
 * schema against the expected one, clean up before migrating, and turn on foreign keys on each
 * open. createInvalidationTracker and clearAllTables work on the same six table names, so a table
 * added to the schema must be added to every such list. The DAO accessors build their instance
 * lazily on first call and reuse it afterwards.
 */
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
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete TypexDatabase whose overrides supply the schema, its validation and the DAO instances
 * that the abstract base declares.
 */
class TypexDatabase_Impl : TypexDatabase() {
  /**
   * Each DAO field wraps UserRemoveAction(this, n) cast to a no-argument function returning that
   * DAO type; Kotlin's lazy runs it at most once, under its default synchronized mode, so
   * concurrent first calls still share a single DAO instance.
   */
  private val _userDao: Lazy<UserDao> = lazy(UserRemoveAction(this, 0) as () -> UserDao)

  /**
   * Index 1 backs the chat DAO; the indices 0 to 4 must stay paired with the DAO types in these
   * casts.
   */
  private val _chatDao: Lazy<ChatDao> = lazy(UserRemoveAction(this, 1) as () -> ChatDao)

  private val _messageDao: Lazy<MessageDao> = lazy(UserRemoveAction(this, 2) as () -> MessageDao)

  private val _contactDao: Lazy<ContactDao> = lazy(UserRemoveAction(this, 3) as () -> ContactDao)

  private val _groupDao: Lazy<GroupDao> = lazy(UserRemoveAction(this, 4) as () -> GroupDao)

  /**
   * Builds the delegate Room uses while opening the database; every schema decision on open goes
   * through its callbacks.
   */
  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the stored database version to
    // decide whether to create, migrate or just open; the second string is the same identity value
    // that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "2989432b1933ca2094dad86f52a24dde", "3546d45282fca7e9d420c373dbfd4b3b") {
      // Runs only when the database file has no schema yet, and "IF NOT EXISTS" keeps each
      // statement harmless if a table or index is already present.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Boolean and time fields such as isOnline and lastSeen are stored as INTEGER; only id,
        // username, publicKey, x25519PublicKey, isOnline, createdAt and updatedAt are NOT NULL, so
        // inserts must supply those.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `username` TEXT NOT NULL, `email` TEXT, `firstName` TEXT, `lastName` TEXT, `nickname` TEXT, `avatar` TEXT, `bio` TEXT, `publicKey` TEXT NOT NULL, `x25519PublicKey` TEXT NOT NULL, `quantAddress` TEXT, `isOnline` INTEGER NOT NULL, `lastSeen` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The chats row holds a copy of the other user's profile and of the last message, so list
        // screens can read them without joining users or messages; memberIds is a single NOT NULL
        // TEXT column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT, `avatar` TEXT, `ownerId` TEXT, `participant1` TEXT, `participant2` TEXT, `lastMessage` TEXT, `lastMessageAt` INTEGER, `lastMessageType` TEXT, `lastMessageSenderId` TEXT, `lastMessageIsRead` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `isMuted` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `memberIds` TEXT NOT NULL, `otherUserId` TEXT, `otherUserUsername` TEXT, `otherUserNickname` TEXT, `otherUserFirstName` TEXT, `otherUserLastName` TEXT, `otherUserAvatar` TEXT, `otherUserPublicKey` TEXT, `otherUserX25519PublicKey` TEXT, `otherUserIsOnline` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // These single-column indexes line up with the Index entries that onValidateSchema expects
        // for chats; a name or column change here must be made there too or validation fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_isPinned` ON `chats` (`isPinned`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_isArchived` ON `chats` (`isArchived`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_lastMessageAt` ON `chats` (`lastMessageAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_updatedAt` ON `chats` (`updatedAt`)")
        // Both column orders are indexed so a lookup that filters on either participant1 or
        // participant2 first can use an index, for example participant2 = X uses
        // index_chats_participant2_participant1.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_participant1_participant2` ON `chats` (`participant1`, `participant2`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_participant2_participant1` ON `chats` (`participant2`, `participant1`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `tempId` TEXT, `chatId` TEXT NOT NULL, `senderId` TEXT NOT NULL, `content` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `fileId` TEXT, `fileName` TEXT, `fileSize` INTEGER, `mimeType` TEXT, `timestamp` INTEGER NOT NULL, `replyToMessageId` TEXT, `replyToSenderName` TEXT, `replyToContent` TEXT, `isEdited` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `forwardedFromId` TEXT, `frankKey` TEXT, `frankCommit` TEXT, `frankSig` TEXT, `frankSenderPub` TEXT, `frankJudgeId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`chatId`) REFERENCES `chats`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_chatId` ON `messages` (`chatId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_senderId` ON `messages` (`senderId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_timestamp` ON `messages` (`timestamp`)")
        // Contacts are keyed by userId alone, so saving the same userId again targets the existing
        // row instead of adding a second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`userId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `note` TEXT, PRIMARY KEY(`userId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_isFavorite` ON `contacts` (`isFavorite`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_isBlocked` ON `contacts` (`isBlocked`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_displayName` ON `contacts` (`displayName`)")
        // Groups use gid as their key and declare no foreign keys or indexes, which must match the
        // empty sets built for groups in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`gid` TEXT NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT, `createdAtMs` INTEGER NOT NULL, `mode` TEXT NOT NULL, `myMemberId` TEXT NOT NULL, `myRole` TEXT NOT NULL, `rosterVisibleToAll` INTEGER NOT NULL, `showSenderIdentityInChat` INTEGER NOT NULL, `inviteHandle` TEXT, `disappearingSeconds` INTEGER NOT NULL, `lastEpoch` INTEGER NOT NULL, `isClosed` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`gid`))")
        // The primary key is the pair (gid, memberId), so one memberId may appear in several
        // groups but only once per group.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`gid` TEXT NOT NULL, `memberId` TEXT NOT NULL, `role` TEXT NOT NULL, `displayName` TEXT, `avatar` TEXT, `leafIndex` INTEGER NOT NULL, `realUserId` TEXT, `x25519Pub` TEXT, `secpPub` TEXT, `addedAtMs` INTEGER NOT NULL, PRIMARY KEY(`gid`, `memberId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_members_gid` ON `group_members` (`gid`)")
        // room_master_table is created with the user tables but is not dropped by dropAllTables
        // and is not checked by onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 is a fixed key, so INSERT OR REPLACE keeps one row and overwrites the stored
        // identity hash instead of adding rows.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2989432b1933ca2094dad86f52a24dde')")
      }

      // Drops the six user tables; their indexes go with them in SQLite, so no DROP INDEX is
      // needed.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `chats`")
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
        connection.execSQL("DROP TABLE IF EXISTS `contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `groups`")
        connection.execSQL("DROP TABLE IF EXISTS `group_members`")
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite starts each connection with foreign keys off, so without this line the
        // messages-to-chats cascade would not fire.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts the invalidation tracker on this connection so writes to the tracked tables can
        // notify observers.
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations are applied; removes only triggers whose names start with
      // room_fts_content_sync_ and keeps every other trigger.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Drop leftover FTS content sync triggers before migrating
        val triggers = buildList {
          // Names are gathered into a list and use closes the statement before any DROP runs, so
          // no trigger is dropped while the sqlite_master query is still stepping.
          connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.step()) {
              add(statement.getText(0))
            }
          }
        }
        // With no triggers, or none with the prefix, the loop does nothing and the migration goes
        // ahead unchanged.
        for (trigger in triggers) {
          // The match is case-sensitive and at the start of the name only, so a name that merely
          // contains the prefix further in is kept.
          if (trigger.startsWith("room_fts_content_sync_")) {
            connection.execSQL("DROP TRIGGER IF EXISTS $trigger")
          }
        }
      }

      // Nothing runs after migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with what
      // TableInfo.read finds on disk; the first mismatch returns a failed result, so later tables
      // are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // LinkedHashMap keeps the columns in declaration order, which keeps the Expected part of
        // the failure message readable.
        val _columnsUsers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, declared type, NOT NULL flag, primary-key position (0 when
        // not part of the key), default value, and where the definition comes from; here id is NOT
        // NULL and first in the key.
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsUsers.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", false, 0, null, 1))
        _columnsUsers.put("firstName", TableInfo.Column("firstName", "TEXT", false, 0, null, 1))
        _columnsUsers.put("lastName", TableInfo.Column("lastName", "TEXT", false, 0, null, 1))
        _columnsUsers.put("nickname", TableInfo.Column("nickname", "TEXT", false, 0, null, 1))
        _columnsUsers.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, 1))
        _columnsUsers.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null, 1))
        _columnsUsers.put("publicKey", TableInfo.Column("publicKey", "TEXT", true, 0, null, 1))
        _columnsUsers.put("x25519PublicKey", TableInfo.Column("x25519PublicKey", "TEXT", true, 0, null, 1))
        _columnsUsers.put("quantAddress", TableInfo.Column("quantAddress", "TEXT", false, 0, null, 1))
        _columnsUsers.put("isOnline", TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("lastSeen", TableInfo.Column("lastSeen", "INTEGER", false, 0, null, 1))
        _columnsUsers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        // users declares neither foreign keys nor indexes, so both sets stay empty and an extra
        // index on disk would make the comparison fail.
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        // Reads the live column, foreign key and index definitions of users from the open
        // connection.
        val _existingUsers: TableInfo = TableInfo.read(connection, "users")
        // On mismatch the message names the table and entity class and prints both definitions, so
        // the differing column or index can be found from the log.
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false,
              "users(com.tortara.app.data.local.entity.UserEntity).\n Expected:\n${_infoUsers}\n Found:\n${_existingUsers}")
        }
        val _columnsChats: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // A nullable column is written with false as its third argument, and the expected type
        // must match the DDL's TEXT or INTEGER exactly.
        _columnsChats.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsChats.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsChats.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsChats.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, 1))
        _columnsChats.put("ownerId", TableInfo.Column("ownerId", "TEXT", false, 0, null, 1))
        _columnsChats.put("participant1", TableInfo.Column("participant1", "TEXT", false, 0, null, 1))
        _columnsChats.put("participant2", TableInfo.Column("participant2", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessage", TableInfo.Column("lastMessage", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessageAt", TableInfo.Column("lastMessageAt", "INTEGER", false, 0, null, 1))
        _columnsChats.put("lastMessageType", TableInfo.Column("lastMessageType", "TEXT", false, 0, null, 1))
        _columnsChats.put("lastMessageSenderId", TableInfo.Column("lastMessageSenderId", "TEXT", false, 0, null,
            1))
        _columnsChats.put("lastMessageIsRead", TableInfo.Column("lastMessageIsRead", "INTEGER", true, 0, null,
            1))
        _columnsChats.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isMuted", TableInfo.Column("isMuted", "INTEGER", true, 0, null, 1))
        _columnsChats.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0, null, 1))
        _columnsChats.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsChats.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsChats.put("memberIds", TableInfo.Column("memberIds", "TEXT", true, 0, null, 1))
        _columnsChats.put("otherUserId", TableInfo.Column("otherUserId", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserUsername", TableInfo.Column("otherUserUsername", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserNickname", TableInfo.Column("otherUserNickname", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserFirstName", TableInfo.Column("otherUserFirstName", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserLastName", TableInfo.Column("otherUserLastName", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserAvatar", TableInfo.Column("otherUserAvatar", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserPublicKey", TableInfo.Column("otherUserPublicKey", "TEXT", false, 0, null, 1))
        _columnsChats.put("otherUserX25519PublicKey", TableInfo.Column("otherUserX25519PublicKey", "TEXT", false, 0,
            null, 1))
        _columnsChats.put("otherUserIsOnline", TableInfo.Column("otherUserIsOnline", "INTEGER", true, 0, null,
            1))
        // chats itself references no other table; the only foreign key in the schema is declared
        // on messages.
        val _foreignKeysChats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChats: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort order per column; each chats
        // index is non-unique and ascending.
        _indicesChats.add(TableInfo.Index("index_chats_isPinned", false, listOf("isPinned"),
            listOf("ASC")))
        _indicesChats.add(TableInfo.Index("index_chats_isArchived", false, listOf("isArchived"),
            listOf("ASC")))
        _indicesChats.add(TableInfo.Index("index_chats_lastMessageAt", false, listOf("lastMessageAt"),
            listOf("ASC")))
        _indicesChats.add(TableInfo.Index("index_chats_updatedAt", false, listOf("updatedAt"),
            listOf("ASC")))
        // Two-column indexes list one sort order per column, so ("participant1", "participant2")
        // goes with ("ASC", "ASC").
        _indicesChats.add(TableInfo.Index("index_chats_participant1_participant2", false,
            listOf("participant1", "participant2"), listOf("ASC", "ASC")))
        _indicesChats.add(TableInfo.Index("index_chats_participant2_participant1", false,
            listOf("participant2", "participant1"), listOf("ASC", "ASC")))
        val _infoChats: TableInfo = TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats)
        val _existingChats: TableInfo = TableInfo.read(connection, "chats")
        if (!_infoChats.equals(_existingChats)) {
          return RoomOpenDelegate.ValidationResult(false,
              "chats(com.tortara.app.data.local.entity.ChatEntity).\n Expected:\n${_infoChats}\n Found:\n${_existingChats}")
        }
        val _columnsMessages: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsMessages.put("tempId", TableInfo.Column("tempId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null, 1))
        _columnsMessages.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null, 1))
        _columnsMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsMessages.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsMessages.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsMessages.put("fileId", TableInfo.Column("fileId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("fileName", TableInfo.Column("fileName", "TEXT", false, 0, null, 1))
        _columnsMessages.put("fileSize", TableInfo.Column("fileSize", "INTEGER", false, 0, null, 1))
        _columnsMessages.put("mimeType", TableInfo.Column("mimeType", "TEXT", false, 0, null, 1))
        _columnsMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("replyToMessageId", TableInfo.Column("replyToMessageId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("replyToSenderName", TableInfo.Column("replyToSenderName", "TEXT", false, 0, null, 1))
        _columnsMessages.put("replyToContent", TableInfo.Column("replyToContent", "TEXT", false, 0, null, 1))
        _columnsMessages.put("isEdited", TableInfo.Column("isEdited", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, 1))
        _columnsMessages.put("forwardedFromId", TableInfo.Column("forwardedFromId", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankKey", TableInfo.Column("frankKey", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankCommit", TableInfo.Column("frankCommit", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankSig", TableInfo.Column("frankSig", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankSenderPub", TableInfo.Column("frankSenderPub", "TEXT", false, 0, null, 1))
        _columnsMessages.put("frankJudgeId", TableInfo.Column("frankJudgeId", "TEXT", false, 0, null, 1))
        // A mismatch in the foreign key below, such as a different ON DELETE action on disk, fails
        // validation just as a column change does.
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, then
        // local and referenced columns, matching "ON UPDATE NO ACTION ON DELETE CASCADE" in the
        // DDL.
        _foreignKeysMessages.add(TableInfo.ForeignKey("chats", "CASCADE", "NO ACTION",
            listOf("chatId"), listOf("id")))
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMessages.add(TableInfo.Index("index_messages_chatId", false, listOf("chatId"),
            listOf("ASC")))
        _indicesMessages.add(TableInfo.Index("index_messages_senderId", false, listOf("senderId"),
            listOf("ASC")))
        _indicesMessages.add(TableInfo.Index("index_messages_timestamp", false, listOf("timestamp"),
            listOf("ASC")))
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages,
            _foreignKeysMessages, _indicesMessages)
        val _existingMessages: TableInfo = TableInfo.read(connection, "messages")
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenDelegate.ValidationResult(false,
              "messages(com.tortara.app.data.local.entity.MessageEntity).\n Expected:\n${_infoMessages}\n Found:\n${_existingMessages}")
        }
        val _columnsContacts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsContacts.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, 1))
        _columnsContacts.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, 1))
        _columnsContacts.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("isBlocked", TableInfo.Column("isBlocked", "INTEGER", true, 0, null, 1))
        _columnsContacts.put("note", TableInfo.Column("note", "TEXT", false, 0, null, 1))
        val _foreignKeysContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesContacts.add(TableInfo.Index("index_contacts_isFavorite", false, listOf("isFavorite"),
            listOf("ASC")))
        _indicesContacts.add(TableInfo.Index("index_contacts_isBlocked", false, listOf("isBlocked"),
            listOf("ASC")))
        _indicesContacts.add(TableInfo.Index("index_contacts_displayName", false, listOf("displayName"),
            listOf("ASC")))
        val _infoContacts: TableInfo = TableInfo("contacts", _columnsContacts, _foreignKeysContacts,
            _indicesContacts)
        val _existingContacts: TableInfo = TableInfo.read(connection, "contacts")
        if (!_infoContacts.equals(_existingContacts)) {
          return RoomOpenDelegate.ValidationResult(false,
              "contacts(com.tortara.app.data.local.entity.ContactEntity).\n Expected:\n${_infoContacts}\n Found:\n${_existingContacts}")
        }
        val _columnsGroups: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGroups.put("gid", TableInfo.Column("gid", "TEXT", true, 1, null, 1))
        _columnsGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsGroups.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, 1))
        _columnsGroups.put("createdAtMs", TableInfo.Column("createdAtMs", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null, 1))
        _columnsGroups.put("myMemberId", TableInfo.Column("myMemberId", "TEXT", true, 0, null, 1))
        _columnsGroups.put("myRole", TableInfo.Column("myRole", "TEXT", true, 0, null, 1))
        _columnsGroups.put("rosterVisibleToAll", TableInfo.Column("rosterVisibleToAll", "INTEGER", true, 0, null,
            1))
        _columnsGroups.put("showSenderIdentityInChat",
            TableInfo.Column("showSenderIdentityInChat", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("inviteHandle", TableInfo.Column("inviteHandle", "TEXT", false, 0, null, 1))
        _columnsGroups.put("disappearingSeconds",
            TableInfo.Column("disappearingSeconds", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("lastEpoch", TableInfo.Column("lastEpoch", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("isClosed", TableInfo.Column("isClosed", "INTEGER", true, 0, null, 1))
        _columnsGroups.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _foreignKeysGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroups: TableInfo = TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups)
        val _existingGroups: TableInfo = TableInfo.read(connection, "groups")
        if (!_infoGroups.equals(_existingGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              "groups(com.tortara.app.data.local.entity.GroupEntity).\n Expected:\n${_infoGroups}\n Found:\n${_existingGroups}")
        }
        // group_members is the only table here with a composite primary key.
        val _columnsGroupMembers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGroupMembers.put("gid", TableInfo.Column("gid", "TEXT", true, 1, null, 1))
        // A key position of 2 makes memberId the second key column after gid at position 1,
        // matching PRIMARY KEY(`gid`, `memberId`); swapping the numbers would fail validation.
        _columnsGroupMembers.put("memberId", TableInfo.Column("memberId", "TEXT", true, 2, null, 1))
        _columnsGroupMembers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, 1))
        _columnsGroupMembers.put("displayName", TableInfo.Column("displayName", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("leafIndex", TableInfo.Column("leafIndex", "INTEGER", true, 0, null, 1))
        _columnsGroupMembers.put("realUserId", TableInfo.Column("realUserId", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("x25519Pub", TableInfo.Column("x25519Pub", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("secpPub", TableInfo.Column("secpPub", "TEXT", false, 0, null, 1))
        _columnsGroupMembers.put("addedAtMs", TableInfo.Column("addedAtMs", "INTEGER", true, 0, null, 1))
        val _foreignKeysGroupMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroupMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGroupMembers.add(TableInfo.Index("index_group_members_gid", false, listOf("gid"),
            listOf("ASC")))
        val _infoGroupMembers: TableInfo = TableInfo("group_members", _columnsGroupMembers,
            _foreignKeysGroupMembers, _indicesGroupMembers)
        val _existingGroupMembers: TableInfo = TableInfo.read(connection, "group_members")
        if (!_infoGroupMembers.equals(_existingGroupMembers)) {
          return RoomOpenDelegate.ValidationResult(false,
              "group_members(com.tortara.app.data.local.entity.GroupMemberEntity).\n Expected:\n${_infoGroupMembers}\n Found:\n${_existingGroupMembers}")
        }
        // Returned only when all six tables matched; room_master_table is not part of this check.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The map of shadow tables and the map of views are both empty, so only the six listed tables
   * are tracked and none maps to another.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Room notifies observers of a query when a write touches one of these names, so a new table
    // must be listed here to be observable.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables,
        "users", "chats", "messages", "contacts", "groups", "group_members")
  }

  /**
   * Empties the six tables but keeps their schema.
   */
  public override fun clearAllTables() {
    // true tells the base class that the schema has foreign keys, because messages references
    // chats and the order of deletes matters.
    super.performClear(true, "users", "chats", "messages", "contacts", "groups", "group_members")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that those converters are supplied before a DAO is used.
   */
  public override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>,
      List<KClass<out Any>>> {
    // LinkedHashMap keeps the DAOs in the order they are added below.
    val _typeConvertersMap: MutableMap<KClass<out Any>,
        List<KClass<out Any>>> = LinkedHashMap()
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactDao::class, ContactDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupDao::class, GroupDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class adds no auto-migrations of its own.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds the UserDao through the lazy field; later calls return that same
   * instance.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun chatDao(): ChatDao = _chatDao.value

  public override fun messageDao(): MessageDao = _messageDao.value

  public override fun contactDao(): ContactDao = _contactDao.value

  public override fun groupDao(): GroupDao = _groupDao.value

  /**
   * Builders that each take this database and return a new DAO implementation bound to it.
   */
  public companion object {
    /** The DAO builders UserRemoveAction runs, one per index. */
    @JvmStatic
    public fun createUserDao(db: TypexDatabase_Impl): UserDao = UserDao_Impl(db)

    @JvmStatic
    public fun createChatDao(db: TypexDatabase_Impl): ChatDao = ChatDao_Impl(db)

    @JvmStatic
    public fun createMessageDao(db: TypexDatabase_Impl): MessageDao = MessageDao_Impl(db)

    @JvmStatic
    public fun createContactDao(db: TypexDatabase_Impl): ContactDao = ContactDao_Impl(db)

    @JvmStatic
    @JvmName("createGroupDao\$lambda\$0")
    public fun createGroupDao(db: TypexDatabase_Impl): GroupDao = GroupDao_Impl(db)
  }
}
