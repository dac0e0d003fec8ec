/*
 * Sends a file to a group in two stages that share one BlobRefs map. First sendFileToMembers
 * handles the bytes for the member list. Then a file descriptor is MLS-encrypted for the group and
 * fanned out, and afterwards the stored group epoch is updated.
 */
package com.tortara.app.data.repository

import media.BlobRefs
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.domain.model.MessageType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Отправка файла в группу: описание файла шифруется через MLS на группу и
 * рассылается участникам, затем обновляется локальная эпоха группы.
 */
internal suspend fun CoroutineScope.sendFileCoroutine(
    myMemberId: String, myBlobId: String, repository: GroupRepositoryImpl,
    fileName: String, mid: String, fileKey: ByteArray, fileSize: Long,
    mimeType: String, type: MessageType, gid: String, members: List<GroupMemberEntity>,
    bytes: ByteArray,
) {
    // The references start with the sender's own blob id under its member id.
    val refs = BlobRefs().apply { add(myMemberId, myBlobId) }

    // coroutineScope waits for all work started inside it, so the descriptor is built only after
    // that work finishes.
    coroutineScope { sendFileToMembers(this, members, myMemberId, repository, bytes, fileKey, refs) }

    val myNick = repository.secureKeyStorage.getNickname()
    val fapp = GroupRepositoryImpl.GroupApp(t = "file", sid = myMemberId, sn = myNick, txt = fileName, mid = mid, key = repository.b64e(fileKey), fn = fileName, fs = fileSize, mt = mimeType, mtype = type.name, blob = refs.toHashMap())
    // The hex group id is decoded to bytes once, and the same bytes are used for encryption,
    // fan-out and the epoch lookup.
    val fgid = repository.unhex(gid); val ct = repository.mlsManager.encrypt(fgid, repository.json.encodeToString(GroupRepositoryImpl.GroupApp.serializer(), fapp).toByteArray())
    // Ошибка рассылки не мешает обновить эпоху.
    runCatching { repository.fanOutMls(fgid, ct, myMemberId) }
    repository.groupDao.setEpoch(gid, repository.mlsManager.epoch(fgid), repository.nowMs())
}
