/*
 * Builds a GROUP-type domain Chat from a stored group and its member rows, and yields null when
 * the group is null.
 */
package com.tortara.app.data.repository

import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.domain.model.Chat
import com.tortara.app.domain.model.ChatType
import kotlinx.datetime.Instant

fun GroupEntity?.asChat(members: List<GroupMemberEntity>): Chat? = this?.let {
    // Gid "a1" becomes chat id "grp:a1".
    Chat(id = "grp:" + it.gid, type = ChatType.GROUP, name = it.name, avatar = it.avatar,
        memberIds = members.map { m -> m.memberId }, createdAt = Instant.fromEpochMilliseconds(it.createdAtMs))
}
