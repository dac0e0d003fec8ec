/*
 * Writes a decrypted message's attachment from a local file into a shared MediaStore collection
 * chosen by message type, then reports the outcome with a toast on the main thread. The file name
 * and MIME type fall back to generated values when the message lacks them. On Android Q and later
 * the row is inserted as pending under a standard folder, filled by a stream copy, and then
 * published by clearing the pending flag. A failed copy deletes the inserted row, and exceptions
 * end in the failure toast rather than reaching the caller.
 */
package com.tortara.app.ui.viewmodel

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.MessageType
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ChatViewModel — fungsi simpan file ke galeri/download.
 */

suspend fun ChatViewModel.saveFileToDevice(message: DecryptedMessage, context: Context, src: File) =
    withContext(Dispatchers.IO) {
        try {
            // Blank names count as missing; for example, id "abcdef123456" gives "typex_abcdef12"
            // plus the guessed extension.
            val fileName = message.fileName?.takeIf { it.isNotBlank() }
                ?: "typex_${message.id.take(8)}${guessExtensionFor(message)}"
            // The message's own MIME type wins, and the wildcard types are used only when it is
            // null.
            val mime = message.mimeType ?: when (message.type) {
                MessageType.IMAGE -> "image/*"
                MessageType.VIDEO -> "video/*"
                MessageType.AUDIO -> "audio/*"
                else              -> "application/octet-stream"
            }
            val contentResolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
            }
            // Pairs the target collection with a standard folder name, which also becomes
            // RELATIVE_PATH and the text of the success toast.
            val (collection, relPath) = when (message.type) {
                com.tortara.app.domain.model.MessageType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_PICTURES
                com.tortara.app.domain.model.MessageType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MOVIES
                com.tortara.app.domain.model.MessageType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MUSIC
                else -> {
                    // The Downloads collection exists only from Q, so older versions use the
                    // generic external files collection.
                    val dl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    } else {
                        @Suppress("DEPRECATION") MediaStore.Files.getContentUri("external")
                    }
                    dl to Environment.DIRECTORY_DOWNLOADS
                }
            }
            // These columns exist only from Q; IS_PENDING=1 keeps the row hidden from other apps
            // until the copy finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath)
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val uri = contentResolver.insert(collection, values)
                ?: throw Exception("MediaStore insert returned null")
            // A copy failure deletes the row so no empty or partial entry is left, then rethrows
            // to the outer catch.
            try {
                contentResolver.openOutputStream(uri)?.use { out ->
                    FileInputStream(src).use { inp -> inp.copyTo(out) }
                }
            } catch (e: Exception) {
                contentResolver.delete(uri, null, null)
                throw e
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The values are cleared first so the update changes only IS_PENDING and does not
                // rewrite the name, type or path.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)
            }
            // Toasts need the main thread, while this block runs on IO.
            withContext(Dispatchers.Main) { showSaveFileSuccessToast(context, relPath) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { showSaveFileFailureToast(context, e) }
        }
    }
