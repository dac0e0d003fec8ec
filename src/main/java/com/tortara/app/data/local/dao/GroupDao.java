package com.tortara.app.data.local.dao;

import com.tortara.app.data.local.entity.GroupEntity;
import com.tortara.app.data.local.entity.GroupMemberEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Group and member storage. Suspending methods take a Continuation and return either the result or
 * the coroutine suspended marker; the Flow methods return raw Flow types.
 */
public interface GroupDao {

    Object getGroup(String groupId, Continuation<? super GroupEntity> $completion);

    Flow observeGroup(String groupId);

    Flow getGroups();

    // Suspending snapshot of all groups.
    Object getGroupsList(Continuation<? super List<GroupEntity>> $completion);

    Object upsertGroup(GroupEntity group, Continuation<? super Unit> $completion);

    Object updateGroup(GroupEntity group, Continuation<? super Unit> $completion);

    Object deleteGroup(String groupId, Continuation<? super Unit> $completion);

    Object setMyRole(String groupId, String role, Continuation<? super Unit> $completion);

    /**
     * The two longs sit side by side, so swapping them still compiles; keep the declared order.
     */
    Object setEpoch(String groupId, long epoch, long now, Continuation<? super Unit> $completion);

    Object markClosed(String groupId, long epoch, Continuation<? super Unit> $completion);

    Object setShowSenderIdentity(String groupId, boolean show, Continuation<? super Unit> $completion);

    Object setRosterVisible(String groupId, boolean visible, Continuation<? super Unit> $completion);

    Object setName(String groupId, String name, long now, Continuation<? super Unit> $completion);

    Object setAvatar(String groupId, String avatarUrl, long now, Continuation<? super Unit> $completion);

    Object upsertMember(GroupMemberEntity member, Continuation<? super Unit> $completion);

    Object upsertMembers(List<GroupMemberEntity> members, Continuation<? super Unit> $completion);

    Flow observeMembers(String groupId);

    Object getMembers(String groupId, Continuation<? super List<GroupMemberEntity>> $completion);

    Object getMember(String groupId, String userId, Continuation<? super GroupMemberEntity> $completion);

    Object setMemberRole(String groupId, String userId, String role, Continuation<? super Unit> $completion);

    /**
     * Covers every group at once, since it takes no group id.
     */
    Object getAllMemberUserIds(Continuation<? super List<String>> $completion);

    Object deleteMember(String groupId, String userId, Continuation<? super Unit> $completion);

    Object deleteAllMembers(String groupId, Continuation<? super Unit> $completion);
}
