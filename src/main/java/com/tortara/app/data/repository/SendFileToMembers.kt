package com.tortara.app.data.repository

import android.util.Log
import com.tortara.app.crypto.AesGcm
import com.tortara.app.crypto.secureRandomBytes
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.data.remote.api.BlobPutRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import media.BlobRefs

// Encrypts the file with fileKey and uploads it as a separate blob for every member other than
// the sender, recording each uploaded blob id in blobs. Uploads run concurrently, bounded by fanOutSemaphore.
suspend fun sendFileToMembers(
    scope: CoroutineScope, members: List<GroupMemberEntity>, myMemberId: String,
    impl: GroupRepositoryImpl, bytes: ByteArray, fileKey: ByteArray, blobs: BlobRefs,
) = members.filter { it.memberId != myMemberId }.map { m ->
    scope.async {
        impl.fanOutSemaphore.acquire()
        try {
            // A fresh 32-byte id per member, so each member gets a separate blob.
            val blobId = impl.hex(secureRandomBytes(32))
            val cipher = AesGcm.encrypt(bytes, fileKey)
            // Any thrown error counts the same as an unsuccessful response.
            val ok = runCatching { impl.blobApi.put(BlobPutRequest(blobId, cipher.toBase64())).isSuccessful }.getOrDefault(false)
            // Failed uploads are only logged, with the member id cut to 8 characters, and never
            // reach blobs.
            if (ok) blobs.add(m.memberId, blobId)
            else Log.w(impl.TAG, "blob upload failed for ${m.memberId.take(8)}")
        } finally { impl.fanOutSemaphore.release() }
    }
}.awaitAll()
