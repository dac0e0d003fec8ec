/*
 * Implements GroupDao over a Room database with two tables, groups and group_members, turning
 * GroupEntity and GroupMemberEntity objects into bound SQL parameters and turning result rows back
 * into entities. Every public method hands its work to performSuspending or createFlow, which
 * supply the SQLiteConnection. Writes pass isReadOnly false and inTransaction true, and one-shot
 * reads pass true and false. Three adapters, built once in init, hold the insert and update SQL
 * for whole entities; narrower updates, deletes and lookups prepare their own statement and close
 * it in finally. Several methods route through onConnection with call objects, and the companion
 * holds static per-query routines that take the connection as an argument.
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
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of GroupDao bound to one RoomDatabase. The suppressions cover the unchecked
 * casts, underscore-prefixed locals and nullable return types used throughout the class.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantNullableReturnType")
public class GroupDao_Impl(
  __db: RoomDatabase,
) : GroupDao {
  /**
   * The database every operation runs against. performSuspending and createFlow open connections
   * on it, and createFlow also uses it to watch for table invalidation.
   */
  private val __db: RoomDatabase

  /**
   * Writes a full groups row with INSERT OR REPLACE. A row that conflicts on a key or unique
   * column is removed and replaced rather than making the insert fail. upsertGroupLambda uses this
   * adapter.
   */
  private val __insertAdapterOfGroupEntity: EntityInsertAdapter<GroupEntity>

  /**
   * Uses the same replace-on-conflict insert for group_members. It takes a single entity in
   * upsertMember and a list in upsertMembers.
   */
  private val __insertAdapterOfGroupMemberEntity: EntityInsertAdapter<GroupMemberEntity>

  /**
   * Rewrites every column of the groups row found by gid. updateGroupLambda uses this adapter.
   */
  private val __updateAdapterOfGroupEntity: EntityDeleteOrUpdateAdapter<GroupEntity>
  /**
   * The adapters are built once per DAO and reused. Placeholders are filled by index, so each
   * createQuery string must list its columns in the same order as the positional binds in its bind
   * method.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfGroupEntity = object : EntityInsertAdapter<GroupEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `groups` (`gid`,`name`,`avatar`,`createdAtMs`,`mode`,`myMemberId`,`myRole`,`rosterVisibleToAll`,`showSenderIdentityInChat`,`inviteHandle`,`disappearingSeconds`,`lastEpoch`,`isClosed`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds 14 values to placeholders 1 to 14 in the order of createQuery's column list. The
      // nullable fields avatar and inviteHandle bind SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.gid)
        statement.bindText(2, entity.name)
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAvatar)
        }
        statement.bindLong(4, entity.createdAtMs)
        statement.bindText(5, entity.mode)
        statement.bindText(6, entity.myMemberId)
        statement.bindText(7, entity.myRole)
        // Booleans are stored as integers: true binds 1 and false binds 0. The read paths reverse
        // this with a != 0 test.
        val _tmp: Int = if (entity.rosterVisibleToAll) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.showSenderIdentityInChat) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmpInviteHandle: String? = entity.inviteHandle
        if (_tmpInviteHandle == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpInviteHandle)
        }
        // disappearingSeconds, lastEpoch and the two timestamps bind as raw Long values with no
        // unit conversion.
        statement.bindLong(11, entity.disappearingSeconds)
        statement.bindLong(12, entity.lastEpoch)
        val _tmp_2: Int = if (entity.isClosed) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindLong(14, entity.updatedAtMs)
      }
    }
    this.__insertAdapterOfGroupMemberEntity = object : EntityInsertAdapter<GroupMemberEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `group_members` (`gid`,`memberId`,`role`,`displayName`,`avatar`,`leafIndex`,`realUserId`,`x25519Pub`,`secpPub`,`addedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Binds 10 values in the column order of the INSERT. The five nullable text fields fall back
      // to bindNull, so a member with no displayName, avatar, realUserId or key stores NULL in
      // that column.
      protected override fun bind(statement: SQLiteStatement, entity: GroupMemberEntity) {
        statement.bindText(1, entity.gid)
        statement.bindText(2, entity.memberId)
        statement.bindText(3, entity.role)
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDisplayName)
        }
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAvatar)
        }
        // leafIndex is an Int widened to Long for binding. The readers narrow it back with toInt.
        statement.bindLong(6, entity.leafIndex.toLong())
        val _tmpRealUserId: String? = entity.realUserId
        if (_tmpRealUserId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRealUserId)
        }
        val _tmpX25519Pub: String? = entity.x25519Pub
        if (_tmpX25519Pub == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpX25519Pub)
        }
        val _tmpSecpPub: String? = entity.secpPub
        if (_tmpSecpPub == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSecpPub)
        }
        statement.bindLong(10, entity.addedAtMs)
      }
    }
    this.__updateAdapterOfGroupEntity = object : EntityDeleteOrUpdateAdapter<GroupEntity>() {
      // Under UPDATE OR ABORT, a constraint failure stops the statement, undoes its changes and
      // raises an error instead of replacing other rows. The SET list includes gid, but both that
      // value and the WHERE value come from the entity's own gid, so the key is never changed. An
      // entity whose gid has no row updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `groups` SET `gid` = ?,`name` = ?,`avatar` = ?,`createdAtMs` = ?,`mode` = ?,`myMemberId` = ?,`myRole` = ?,`rosterVisibleToAll` = ?,`showSenderIdentityInChat` = ?,`inviteHandle` = ?,`disappearingSeconds` = ?,`lastEpoch` = ?,`isClosed` = ?,`updatedAtMs` = ? WHERE `gid` = ?"

      // Binds the same 14 columns as the insert adapter in the same order, then adds the WHERE
      // value as a 15th parameter.
      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.gid)
        statement.bindText(2, entity.name)
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAvatar)
        }
        statement.bindLong(4, entity.createdAtMs)
        statement.bindText(5, entity.mode)
        statement.bindText(6, entity.myMemberId)
        statement.bindText(7, entity.myRole)
        val _tmp: Int = if (entity.rosterVisibleToAll) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.showSenderIdentityInChat) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmpInviteHandle: String? = entity.inviteHandle
        if (_tmpInviteHandle == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpInviteHandle)
        }
        statement.bindLong(11, entity.disappearingSeconds)
        statement.bindLong(12, entity.lastEpoch)
        val _tmp_2: Int = if (entity.isClosed) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindLong(14, entity.updatedAtMs)
        // Placeholder 15 is the WHERE gid. Together with placeholder 1, it means the matched row's
        // key is rewritten to its own value.
        statement.bindText(15, entity.gid)
      }
    }
  }

  /**
   * Writes the group through onConnection with a GroupEntityDaoCall carrying this DAO, the group
   * and selector 0. isReadOnly false and inTransaction true make this a write inside a
   * transaction.
   */
  public override suspend fun upsertGroup(group: GroupEntity): Unit = performSuspending(__db, false,
      true, onConnection(GroupEntityDaoCall(this, group, 0)))

  /**
   * Inserts one member with replace-on-conflict inside a write transaction. A member whose key is
   * already present overwrites the earlier row.
   */
  public override suspend fun upsertMember(member: GroupMemberEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupMemberEntity.insert(_connection, member)
  }

  /**
   * Inserts every member in the list through one connection inside one transaction, so a failure
   * partway rolls the whole batch back. An empty list writes nothing.
   */
  public override suspend fun upsertMembers(members: List<GroupMemberEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupMemberEntity.insert(_connection, members)
  }

  /**
   * Differs from upsertGroup only in the selector passed to GroupEntityDaoCall, 1 instead of 0. It
   * also runs as a write inside a transaction.
   */
  public override suspend fun updateGroup(group: GroupEntity): Unit = performSuspending(__db, false,
      true, onConnection(GroupEntityDaoCall(this, group, 1)))

  /**
   * Returns the single group with this gid, or null when no row matches. It runs read-only and
   * outside a transaction.
   */
  public override suspend fun getGroup(gid: String): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE gid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gid)
        // Columns are located by name because SELECT * leaves their order to the table definition.
        // A missing column throws here, before any row is read.
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMyMemberId: Int = getColumnIndexOrThrow(_stmt, "myMemberId")
        val _columnIndexOfMyRole: Int = getColumnIndexOrThrow(_stmt, "myRole")
        val _columnIndexOfRosterVisibleToAll: Int = getColumnIndexOrThrow(_stmt, "rosterVisibleToAll")
        val _columnIndexOfShowSenderIdentityInChat: Int = getColumnIndexOrThrow(_stmt,
            "showSenderIdentityInChat")
        val _columnIndexOfInviteHandle: Int = getColumnIndexOrThrow(_stmt, "inviteHandle")
        val _columnIndexOfDisappearingSeconds: Int = getColumnIndexOrThrow(_stmt,
            "disappearingSeconds")
        val _columnIndexOfLastEpoch: Int = getColumnIndexOrThrow(_stmt, "lastEpoch")
        val _columnIndexOfIsClosed: Int = getColumnIndexOrThrow(_stmt, "isClosed")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpMyMemberId: String
          _tmpMyMemberId = _stmt.getText(_columnIndexOfMyMemberId)
          val _tmpMyRole: String
          _tmpMyRole = _stmt.getText(_columnIndexOfMyRole)
          val _tmpRosterVisibleToAll: Boolean
          // Reads the stored integer and treats any nonzero value as true: a stored 1 or 2 both
          // give true, and only 0 gives false.
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRosterVisibleToAll).toInt()
          _tmpRosterVisibleToAll = _tmp != 0
          val _tmpShowSenderIdentityInChat: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowSenderIdentityInChat).toInt()
          _tmpShowSenderIdentityInChat = _tmp_1 != 0
          val _tmpInviteHandle: String?
          if (_stmt.isNull(_columnIndexOfInviteHandle)) {
            _tmpInviteHandle = null
          } else {
            _tmpInviteHandle = _stmt.getText(_columnIndexOfInviteHandle)
          }
          val _tmpDisappearingSeconds: Long
          _tmpDisappearingSeconds = _stmt.getLong(_columnIndexOfDisappearingSeconds)
          val _tmpLastEpoch: Long
          _tmpLastEpoch = _stmt.getLong(_columnIndexOfLastEpoch)
          val _tmpIsClosed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsClosed).toInt()
          _tmpIsClosed = _tmp_2 != 0
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = GroupEntity(gid = _tmpGid, name = _tmpName, avatar = _tmpAvatar,
              createdAtMs = _tmpCreatedAtMs, mode = _tmpMode, myMemberId = _tmpMyMemberId,
              myRole = _tmpMyRole, rosterVisibleToAll = _tmpRosterVisibleToAll,
              showSenderIdentityInChat = _tmpShowSenderIdentityInChat, inviteHandle =
              _tmpInviteHandle, disappearingSeconds = _tmpDisappearingSeconds, lastEpoch =
              _tmpLastEpoch, isClosed = _tmpIsClosed, updatedAtMs = _tmpUpdatedAtMs)
        } else {
          _result = null
        }
        // Leaves the block with the entity or null. The finally clause still runs, so the
        // statement is closed on the return path as well as the exception path.
        return@performSuspending _result
      } finally {
        // Closing here releases the prepared statement even when binding, a column lookup or a
        // read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the group with this gid as a Flow that re-runs the same query each time the groups
   * table is invalidated. It emits null while no row matches, and the query runs only once the
   * Flow is collected.
   */
  public override fun observeGroup(gid: String): Flow<GroupEntity?> {
    val _sql: String = "SELECT * FROM groups WHERE gid = ?"
    // Only the groups table is watched, so writes that touch group_members alone do not re-run
    // this query. The false argument means no transaction wraps each run.
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gid)
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMyMemberId: Int = getColumnIndexOrThrow(_stmt, "myMemberId")
        val _columnIndexOfMyRole: Int = getColumnIndexOrThrow(_stmt, "myRole")
        val _columnIndexOfRosterVisibleToAll: Int = getColumnIndexOrThrow(_stmt, "rosterVisibleToAll")
        val _columnIndexOfShowSenderIdentityInChat: Int = getColumnIndexOrThrow(_stmt,
            "showSenderIdentityInChat")
        val _columnIndexOfInviteHandle: Int = getColumnIndexOrThrow(_stmt, "inviteHandle")
        val _columnIndexOfDisappearingSeconds: Int = getColumnIndexOrThrow(_stmt,
            "disappearingSeconds")
        val _columnIndexOfLastEpoch: Int = getColumnIndexOrThrow(_stmt, "lastEpoch")
        val _columnIndexOfIsClosed: Int = getColumnIndexOrThrow(_stmt, "isClosed")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpMyMemberId: String
          _tmpMyMemberId = _stmt.getText(_columnIndexOfMyMemberId)
          val _tmpMyRole: String
          _tmpMyRole = _stmt.getText(_columnIndexOfMyRole)
          val _tmpRosterVisibleToAll: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRosterVisibleToAll).toInt()
          _tmpRosterVisibleToAll = _tmp != 0
          val _tmpShowSenderIdentityInChat: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowSenderIdentityInChat).toInt()
          _tmpShowSenderIdentityInChat = _tmp_1 != 0
          val _tmpInviteHandle: String?
          if (_stmt.isNull(_columnIndexOfInviteHandle)) {
            _tmpInviteHandle = null
          } else {
            _tmpInviteHandle = _stmt.getText(_columnIndexOfInviteHandle)
          }
          val _tmpDisappearingSeconds: Long
          _tmpDisappearingSeconds = _stmt.getLong(_columnIndexOfDisappearingSeconds)
          val _tmpLastEpoch: Long
          _tmpLastEpoch = _stmt.getLong(_columnIndexOfLastEpoch)
          val _tmpIsClosed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsClosed).toInt()
          _tmpIsClosed = _tmp_2 != 0
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = GroupEntity(gid = _tmpGid, name = _tmpName, avatar = _tmpAvatar,
              createdAtMs = _tmpCreatedAtMs, mode = _tmpMode, myMemberId = _tmpMyMemberId,
              myRole = _tmpMyRole, rosterVisibleToAll = _tmpRosterVisibleToAll,
              showSenderIdentityInChat = _tmpShowSenderIdentityInChat, inviteHandle =
              _tmpInviteHandle, disappearingSeconds = _tmpDisappearingSeconds, lastEpoch =
              _tmpLastEpoch, isClosed = _tmpIsClosed, updatedAtMs = _tmpUpdatedAtMs)
        } else {
          _result = null
        }
        // Each run's value becomes the next emission of the Flow.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the groups table, re-running the block built by onConnection with MultiLambda(26)
   * after each invalidation of that table.
   */
  public override fun getGroups(): Flow<List<GroupEntity>> {
    return createFlow(__db, false, arrayOf("groups"), onConnection(MultiLambda(26)))
  }

  /**
   * A one-shot read through onConnection with MultiLambda(28), run read-only and without a
   * transaction.
   */
  public override suspend fun getGroupsList(): List<GroupEntity> {
    return performSuspending(__db, true, false, onConnection(MultiLambda(28)))
  }

  /**
   * Looks up one member through onConnection with a TwoStringDaoCall carrying gid, memberId and
   * selector 2. It runs as a read-only call.
   */
  public override suspend fun getMember(gid: String, memberId: String): GroupMemberEntity? {
    return performSuspending(__db, true, false, onConnection(TwoStringDaoCall(gid, memberId, 2)))
  }

  /**
   * Returns all members of one group as a new list. The SQL has no ORDER BY, so rows come back in
   * whatever order SQLite yields them, and an unknown gid gives an empty list.
   */
  public override suspend fun getMembers(gid: String): List<GroupMemberEntity> {
    val _sql: String = "SELECT * FROM group_members WHERE gid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gid)
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLeafIndex: Int = getColumnIndexOrThrow(_stmt, "leafIndex")
        val _columnIndexOfRealUserId: Int = getColumnIndexOrThrow(_stmt, "realUserId")
        val _columnIndexOfX25519Pub: Int = getColumnIndexOrThrow(_stmt, "x25519Pub")
        val _columnIndexOfSecpPub: Int = getColumnIndexOrThrow(_stmt, "secpPub")
        val _columnIndexOfAddedAtMs: Int = getColumnIndexOrThrow(_stmt, "addedAtMs")
        // The list starts empty, so a group with no members returns an empty list rather than
        // null.
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        // Each step advances one row, and the loop ends when step returns false. No column is read
        // after that.
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLeafIndex: Int
          // The stored integer is read as Long and then narrowed, so toInt keeps only its low 32
          // bits.
          _tmpLeafIndex = _stmt.getLong(_columnIndexOfLeafIndex).toInt()
          val _tmpRealUserId: String?
          if (_stmt.isNull(_columnIndexOfRealUserId)) {
            _tmpRealUserId = null
          } else {
            _tmpRealUserId = _stmt.getText(_columnIndexOfRealUserId)
          }
          val _tmpX25519Pub: String?
          if (_stmt.isNull(_columnIndexOfX25519Pub)) {
            _tmpX25519Pub = null
          } else {
            _tmpX25519Pub = _stmt.getText(_columnIndexOfX25519Pub)
          }
          val _tmpSecpPub: String?
          if (_stmt.isNull(_columnIndexOfSecpPub)) {
            _tmpSecpPub = null
          } else {
            _tmpSecpPub = _stmt.getText(_columnIndexOfSecpPub)
          }
          val _tmpAddedAtMs: Long
          _tmpAddedAtMs = _stmt.getLong(_columnIndexOfAddedAtMs)
          _item = GroupMemberEntity(gid = _tmpGid, memberId = _tmpMemberId, role = _tmpRole,
              displayName = _tmpDisplayName, avatar = _tmpAvatar, leafIndex = _tmpLeafIndex,
              realUserId = _tmpRealUserId, x25519Pub = _tmpX25519Pub, secpPub = _tmpSecpPub,
              addedAtMs = _tmpAddedAtMs)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A live member list for one group, re-queried whenever group_members is invalidated. Unlike
   * getMembers, this query sorts its rows.
   */
  public override fun observeMembers(gid: String): Flow<List<GroupMemberEntity>> {
    // Rows sort by role text descending, then by displayName ascending. With roles admin and
    // member, member rows come first because m sorts after a. Within one role, rows with a NULL
    // displayName come before named ones, because SQLite orders NULL lowest.
    val _sql: String = "SELECT * FROM group_members WHERE gid = ? ORDER BY role DESC, displayName ASC"
    // Only group_members is watched, so renaming or closing the group does not re-run this query.
    return createFlow(__db, false, arrayOf("group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gid)
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLeafIndex: Int = getColumnIndexOrThrow(_stmt, "leafIndex")
        val _columnIndexOfRealUserId: Int = getColumnIndexOrThrow(_stmt, "realUserId")
        val _columnIndexOfX25519Pub: Int = getColumnIndexOrThrow(_stmt, "x25519Pub")
        val _columnIndexOfSecpPub: Int = getColumnIndexOrThrow(_stmt, "secpPub")
        val _columnIndexOfAddedAtMs: Int = getColumnIndexOrThrow(_stmt, "addedAtMs")
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLeafIndex: Int
          _tmpLeafIndex = _stmt.getLong(_columnIndexOfLeafIndex).toInt()
          val _tmpRealUserId: String?
          if (_stmt.isNull(_columnIndexOfRealUserId)) {
            _tmpRealUserId = null
          } else {
            _tmpRealUserId = _stmt.getText(_columnIndexOfRealUserId)
          }
          val _tmpX25519Pub: String?
          if (_stmt.isNull(_columnIndexOfX25519Pub)) {
            _tmpX25519Pub = null
          } else {
            _tmpX25519Pub = _stmt.getText(_columnIndexOfX25519Pub)
          }
          val _tmpSecpPub: String?
          if (_stmt.isNull(_columnIndexOfSecpPub)) {
            _tmpSecpPub = null
          } else {
            _tmpSecpPub = _stmt.getText(_columnIndexOfSecpPub)
          }
          val _tmpAddedAtMs: Long
          _tmpAddedAtMs = _stmt.getLong(_columnIndexOfAddedAtMs)
          _item = GroupMemberEntity(gid = _tmpGid, memberId = _tmpMemberId, role = _tmpRole,
              displayName = _tmpDisplayName, avatar = _tmpAvatar, leafIndex = _tmpLeafIndex,
              realUserId = _tmpRealUserId, x25519Pub = _tmpX25519Pub, secpPub = _tmpSecpPub,
              addedAtMs = _tmpAddedAtMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A read-only call through onConnection with MultiLambda(27), run outside a transaction.
   */
  public override suspend fun getAllMemberUserIds(): List<String> {
    return performSuspending(__db, true, false, onConnection(MultiLambda(27)))
  }

  /**
   * Runs a write transaction through onConnection with a GroupStringsDaoCall holding gid,
   * memberId, role and selector 0.
   */
  public override suspend fun setMemberRole(gid: String, memberId: String, role: String): Unit =
      performSuspending(__db, false, true, onConnection(GroupStringsDaoCall(gid, memberId, role, 0)))

  /**
   * Uses a TwoStringDaoCall with selector 4 carrying gid and myRole. getMember (selector 2) and
   * deleteMember (selector 3) share the same class.
   */
  public override suspend fun setMyRole(gid: String, myRole: String): Unit =
      performSuspending(__db, false, true, onConnection(TwoStringDaoCall(gid, myRole, 4)))

  /**
   * Passes gid, name, selector 0 and updatedAtMs to PointerOffsetDaoCall inside a write
   * transaction. setAvatar uses the same class with selector 1.
   */
  public override suspend fun setName(
    gid: String,
    name: String,
    updatedAtMs: Long,
  ): Unit = performSuspending(__db, false, true, onConnection(PointerOffsetDaoCall(gid, name, 0, updatedAtMs)))

  /**
   * dataUrl may be null, and it is handed on unchanged in the PointerOffsetDaoCall with selector
   * 1.
   */
  public override suspend fun setAvatar(
    gid: String,
    dataUrl: String?,
    updatedAtMs: Long,
  ): Unit = performSuspending(__db, false, true, onConnection(PointerOffsetDaoCall(gid, dataUrl, 1, updatedAtMs)))

  /**
   * GroupLongsDaoCall receives epoch first, then gid, then updatedAtMs. This differs from the
   * method's own parameter order, so keep that order when editing.
   */
  public override suspend fun setEpoch(
    gid: String,
    epoch: Long,
    updatedAtMs: Long,
  ): Unit = performSuspending(__db, false, true, onConnection(GroupLongsDaoCall(epoch, gid, updatedAtMs)))

  /**
   * Sets isClosed to 1 and stamps updatedAtMs for the group inside a write transaction. An unknown
   * gid changes no rows.
   */
  public override suspend fun markClosed(gid: String, updatedAtMs: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET isClosed = 1, updatedAtMs = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binds follow the placeholders: updatedAtMs fills the ? in SET and gid fills the ? in
      // WHERE. That is the reverse of the parameter order.
      _stmt.bindLong(_argIndex, updatedAtMs)
      _argIndex = 2
      _stmt.bindText(_argIndex, gid)
      // A single step runs the UPDATE. Its return value is not used, and an unmatched gid simply
      // changes no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes a member through onConnection with a TwoStringDaoCall using selector 3, inside a write
   * transaction.
   */
  public override suspend fun deleteMember(gid: String, memberId: String): Unit =
      performSuspending(__db, false, true, onConnection(TwoStringDaoCall(gid, memberId, 3)))

  /**
   * Uses a StringFlagDaoCall with gid, selector 1 and the flag. setShowSenderIdentity uses
   * selector 2 with the same class.
   */
  public override suspend fun setRosterVisible(gid: String, visible: Boolean): Unit =
      performSuspending(__db, false, true, onConnection(StringFlagDaoCall(gid, 1, visible)))

  public override suspend fun setShowSenderIdentity(gid: String, show: Boolean): Unit =
      performSuspending(__db, false, true, onConnection(StringFlagDaoCall(gid, 2, show)))

  /**
   * Deletes the groups row with this gid. The SQL names only the groups table; member rows for the
   * gid are removed by a separate call such as deleteAllMembers.
   */
  public override suspend fun deleteGroup(gid: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM groups WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every member row of the group in one statement. A gid with no members changes nothing.
   */
  public override suspend fun deleteAllMembers(gid: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM group_members WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Most routines here take the connection as a parameter, and each prepares, uses and closes one
   * statement per call. The Lambda-named routines that write return Unit typed as Any.
   */
  public companion object {

    /**
     * Reads every group, highest updatedAtMs first, into a new list, and an empty table gives an
     * empty list. Groups with equal updatedAtMs have no defined order relative to each other.
     */
    @JvmStatic
    public fun count(_connection: SQLiteConnection): List<GroupEntity> = run {
      val _sql: String = "SELECT * FROM groups ORDER BY updatedAtMs DESC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMyMemberId: Int = getColumnIndexOrThrow(_stmt, "myMemberId")
        val _columnIndexOfMyRole: Int = getColumnIndexOrThrow(_stmt, "myRole")
        val _columnIndexOfRosterVisibleToAll: Int = getColumnIndexOrThrow(_stmt, "rosterVisibleToAll")
        val _columnIndexOfShowSenderIdentityInChat: Int = getColumnIndexOrThrow(_stmt,
            "showSenderIdentityInChat")
        val _columnIndexOfInviteHandle: Int = getColumnIndexOrThrow(_stmt, "inviteHandle")
        val _columnIndexOfDisappearingSeconds: Int = getColumnIndexOrThrow(_stmt,
            "disappearingSeconds")
        val _columnIndexOfLastEpoch: Int = getColumnIndexOrThrow(_stmt, "lastEpoch")
        val _columnIndexOfIsClosed: Int = getColumnIndexOrThrow(_stmt, "isClosed")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: MutableList<GroupEntity> = mutableListOf()
        // Every row becomes one GroupEntity, mapped with the same conversions as getGroup:
        // Booleans use != 0 and nullable text is checked with isNull.
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpMyMemberId: String
          _tmpMyMemberId = _stmt.getText(_columnIndexOfMyMemberId)
          val _tmpMyRole: String
          _tmpMyRole = _stmt.getText(_columnIndexOfMyRole)
          val _tmpRosterVisibleToAll: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRosterVisibleToAll).toInt()
          _tmpRosterVisibleToAll = _tmp != 0
          val _tmpShowSenderIdentityInChat: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowSenderIdentityInChat).toInt()
          _tmpShowSenderIdentityInChat = _tmp_1 != 0
          val _tmpInviteHandle: String?
          if (_stmt.isNull(_columnIndexOfInviteHandle)) {
            _tmpInviteHandle = null
          } else {
            _tmpInviteHandle = _stmt.getText(_columnIndexOfInviteHandle)
          }
          val _tmpDisappearingSeconds: Long
          _tmpDisappearingSeconds = _stmt.getLong(_columnIndexOfDisappearingSeconds)
          val _tmpLastEpoch: Long
          _tmpLastEpoch = _stmt.getLong(_columnIndexOfLastEpoch)
          val _tmpIsClosed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsClosed).toInt()
          _tmpIsClosed = _tmp_2 != 0
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _item = GroupEntity(gid = _tmpGid, name = _tmpName, avatar = _tmpAvatar,
              createdAtMs = _tmpCreatedAtMs, mode = _tmpMode, myMemberId = _tmpMyMemberId,
              myRole = _tmpMyRole, rosterVisibleToAll = _tmpRosterVisibleToAll,
              showSenderIdentityInChat = _tmpShowSenderIdentityInChat, inviteHandle =
              _tmpInviteHandle, disappearingSeconds = _tmpDisappearingSeconds, lastEpoch =
              _tmpLastEpoch, isClosed = _tmpIsClosed, updatedAtMs = _tmpUpdatedAtMs)
          _result.add(_item)
        }
        return@run _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Collects each distinct non-null realUserId across all groups. A user present in several
     * groups appears once, so rows holding u1, u1 and u2 give the two entries u1 and u2.
     */
    @JvmStatic
    public fun getAllMembers(_connection: SQLiteConnection): List<String> = run {
      val _sql: String = "SELECT DISTINCT realUserId FROM group_members WHERE realUserId IS NOT NULL"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the only column the query selects, and the WHERE clause has already removed
          // NULLs, so no row read here holds one.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@run _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Runs the same SQL and the same row mapping as count, so for the same data it returns an
     * equal list.
     */
    @JvmStatic
    public fun countAll(_connection: SQLiteConnection): List<GroupEntity> = run {
      val _sql: String = "SELECT * FROM groups ORDER BY updatedAtMs DESC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMyMemberId: Int = getColumnIndexOrThrow(_stmt, "myMemberId")
        val _columnIndexOfMyRole: Int = getColumnIndexOrThrow(_stmt, "myRole")
        val _columnIndexOfRosterVisibleToAll: Int = getColumnIndexOrThrow(_stmt, "rosterVisibleToAll")
        val _columnIndexOfShowSenderIdentityInChat: Int = getColumnIndexOrThrow(_stmt,
            "showSenderIdentityInChat")
        val _columnIndexOfInviteHandle: Int = getColumnIndexOrThrow(_stmt, "inviteHandle")
        val _columnIndexOfDisappearingSeconds: Int = getColumnIndexOrThrow(_stmt,
            "disappearingSeconds")
        val _columnIndexOfLastEpoch: Int = getColumnIndexOrThrow(_stmt, "lastEpoch")
        val _columnIndexOfIsClosed: Int = getColumnIndexOrThrow(_stmt, "isClosed")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpMyMemberId: String
          _tmpMyMemberId = _stmt.getText(_columnIndexOfMyMemberId)
          val _tmpMyRole: String
          _tmpMyRole = _stmt.getText(_columnIndexOfMyRole)
          val _tmpRosterVisibleToAll: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRosterVisibleToAll).toInt()
          _tmpRosterVisibleToAll = _tmp != 0
          val _tmpShowSenderIdentityInChat: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowSenderIdentityInChat).toInt()
          _tmpShowSenderIdentityInChat = _tmp_1 != 0
          val _tmpInviteHandle: String?
          if (_stmt.isNull(_columnIndexOfInviteHandle)) {
            _tmpInviteHandle = null
          } else {
            _tmpInviteHandle = _stmt.getText(_columnIndexOfInviteHandle)
          }
          val _tmpDisappearingSeconds: Long
          _tmpDisappearingSeconds = _stmt.getLong(_columnIndexOfDisappearingSeconds)
          val _tmpLastEpoch: Long
          _tmpLastEpoch = _stmt.getLong(_columnIndexOfLastEpoch)
          val _tmpIsClosed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsClosed).toInt()
          _tmpIsClosed = _tmp_2 != 0
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _item = GroupEntity(gid = _tmpGid, name = _tmpName, avatar = _tmpAvatar,
              createdAtMs = _tmpCreatedAtMs, mode = _tmpMode, myMemberId = _tmpMyMemberId,
              myRole = _tmpMyRole, rosterVisibleToAll = _tmpRosterVisibleToAll,
              showSenderIdentityInChat = _tmpShowSenderIdentityInChat, inviteHandle =
              _tmpInviteHandle, disappearingSeconds = _tmpDisappearingSeconds, lastEpoch =
              _tmpLastEpoch, isClosed = _tmpIsClosed, updatedAtMs = _tmpUpdatedAtMs)
          _result.add(_item)
        }
        return@run _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Reaches the DAO's private insert adapter through with(dao), inserts one group with
     * replace-on-conflict and returns Unit typed as Any.
     */
    @JvmStatic
    public fun upsertGroupLambda(dao: GroupDao_Impl, group: GroupEntity, _connection: SQLiteConnection): Any = with(dao) {
    __insertAdapterOfGroupEntity.insert(_connection, group)
      Unit
    }

    /**
     * Follows the same pattern with the private update adapter. handle runs the UPDATE matched by
     * gid, and its row count is discarded in favour of Unit.
     */
    @JvmStatic
    public fun updateGroupLambda(dao: GroupDao_Impl, group: GroupEntity, _connection: SQLiteConnection): Any = with(dao) {
    __updateAdapterOfGroupEntity.handle(_connection, group)
      Unit
    }

    /**
     * Returns the member matching both gid and memberId, or null. Only the first matching row is
     * read.
     */
    @JvmStatic
    public fun memberLambda(gid: String, memberId: String, _connection: SQLiteConnection): GroupMemberEntity? = run {
      val _sql: String = "SELECT * FROM group_members WHERE gid = ? AND memberId = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gid)
        _argIndex = 2
        _stmt.bindText(_argIndex, memberId)
        val _columnIndexOfGid: Int = getColumnIndexOrThrow(_stmt, "gid")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLeafIndex: Int = getColumnIndexOrThrow(_stmt, "leafIndex")
        val _columnIndexOfRealUserId: Int = getColumnIndexOrThrow(_stmt, "realUserId")
        val _columnIndexOfX25519Pub: Int = getColumnIndexOrThrow(_stmt, "x25519Pub")
        val _columnIndexOfSecpPub: Int = getColumnIndexOrThrow(_stmt, "secpPub")
        val _columnIndexOfAddedAtMs: Int = getColumnIndexOrThrow(_stmt, "addedAtMs")
        val _result: GroupMemberEntity?
        if (_stmt.step()) {
          val _tmpGid: String
          _tmpGid = _stmt.getText(_columnIndexOfGid)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLeafIndex: Int
          _tmpLeafIndex = _stmt.getLong(_columnIndexOfLeafIndex).toInt()
          val _tmpRealUserId: String?
          if (_stmt.isNull(_columnIndexOfRealUserId)) {
            _tmpRealUserId = null
          } else {
            _tmpRealUserId = _stmt.getText(_columnIndexOfRealUserId)
          }
          val _tmpX25519Pub: String?
          if (_stmt.isNull(_columnIndexOfX25519Pub)) {
            _tmpX25519Pub = null
          } else {
            _tmpX25519Pub = _stmt.getText(_columnIndexOfX25519Pub)
          }
          val _tmpSecpPub: String?
          if (_stmt.isNull(_columnIndexOfSecpPub)) {
            _tmpSecpPub = null
          } else {
            _tmpSecpPub = _stmt.getText(_columnIndexOfSecpPub)
          }
          val _tmpAddedAtMs: Long
          _tmpAddedAtMs = _stmt.getLong(_columnIndexOfAddedAtMs)
          _result = GroupMemberEntity(gid = _tmpGid, memberId = _tmpMemberId, role = _tmpRole,
              displayName = _tmpDisplayName, avatar = _tmpAvatar, leafIndex = _tmpLeafIndex,
              realUserId = _tmpRealUserId, x25519Pub = _tmpX25519Pub, secpPub = _tmpSecpPub,
              addedAtMs = _tmpAddedAtMs)
        } else {
          _result = null
        }
        return@run _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Binds role, gid and memberId in placeholder order, which follows SET then WHERE rather than
     * the parameter order. updatedAtMs on the group is left unchanged.
     */
    @JvmStatic
    public fun setMemberRoleLambda(gid: String, memberId: String, role: String, _connection: SQLiteConnection): Any = run {
    val _sql: String = "UPDATE group_members SET role = ? WHERE gid = ? AND memberId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, role)
      _argIndex = 2
      _stmt.bindText(_argIndex, gid)
      _argIndex = 3
      _stmt.bindText(_argIndex, memberId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Changes only myRole. Unlike setNameLambda, it leaves updatedAtMs as it was, so the group's
     * place in count's ordering does not shift.
     */
    @JvmStatic
    public fun setMyRoleLambda(gid: String, myRole: String, _connection: SQLiteConnection): Any = run {
    val _sql: String = "UPDATE groups SET myRole = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, myRole)
      _argIndex = 2
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Parameters arrive as gid, updatedAtMs, name but bind as name, updatedAtMs, gid to match the
     * SQL. Because updatedAtMs changes with the name, the group's position under ORDER BY
     * updatedAtMs DESC can move.
     */
    @JvmStatic
    public fun setNameLambda(gid: String, updatedAtMs: Long, name: String, _connection: SQLiteConnection): Any = run {
    val _sql: String = "UPDATE groups SET name = ?, updatedAtMs = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAtMs)
      _argIndex = 3
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * A null dataUrl binds NULL and clears the avatar; any other value is stored as text.
     * updatedAtMs is stamped in both cases.
     */
    @JvmStatic
    public fun setAvatarLambda(gid: String, updatedAtMs: Long, dataUrl: String?, _connection: SQLiteConnection): Any = run {
    val _sql: String = "UPDATE groups SET avatar = ?, updatedAtMs = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (dataUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, dataUrl)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAtMs)
      _argIndex = 3
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Stores the given epoch without comparing it to the current lastEpoch, so a smaller value
     * overwrites a larger one. It also stamps updatedAtMs.
     */
    @JvmStatic
    public fun setEpochLambda(epoch: Long, updatedAtMs: Long, gid: String, _connection: SQLiteConnection): Any = run {
    val _sql: String = "UPDATE groups SET lastEpoch = ?, updatedAtMs = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, epoch)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAtMs)
      _argIndex = 3
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Removes the rows matching both gid and memberId; other members of the same group stay.
     */
    @JvmStatic
    public fun deleteMemberLambda(gid: String, memberId: String, _connection: SQLiteConnection): Any = run {
    val _sql: String = "DELETE FROM group_members WHERE gid = ? AND memberId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, gid)
      _argIndex = 2
      _stmt.bindText(_argIndex, memberId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Writes 1 or 0 for the flag and leaves updatedAtMs unchanged. Unlike most routines here, it
     * takes the connection as its first parameter.
     */
    @JvmStatic
    public fun setRosterVisibleLambda(_connection: SQLiteConnection, gid: String, visible: Boolean): Any = run {
    val _sql: String = "UPDATE groups SET rosterVisibleToAll = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (visible) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }

    /**
     * Same shape as setRosterVisibleLambda, applied to showSenderIdentityInChat: true stores 1,
     * false stores 0, and updatedAtMs is untouched.
     */
    @JvmStatic
    public fun setShowSenderIdentityLambda(_connection: SQLiteConnection, gid: String, show: Boolean): Any = run {
    val _sql: String = "UPDATE groups SET showSenderIdentityInChat = ? WHERE gid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (show) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, gid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
      Unit
    }
    /**
     * Returns an empty list: every column maps to String, Long, Int or Boolean, and the code above
     * converts those directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
