/*
 * Turns a user-picked content Uri into a temporary file ready to send. It reads the MIME type and
 * display name, classifies the content as image, video, audio or file, and builds the copy: images
 * are compressed, videos are stripped of metadata, and other types are copied raw, with PDFs also
 * stripped through RustCore. It then rejects copies over 1 GiB, waits for Tor, and hands the file
 * to sendLocalFile. The upload flags are set before the work, and failWith resets them on each
 * handled failure. pendingTmp tracks the temp file to delete on cancellation and is cleared at
 * handoff.
 */
package com.tortara.app.ui.viewmodel

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.tortara.app.R
import java.util.UUID

/**
 * ChatViewModel — pipeline compress + strip metadata file,
 * lalu delegate ke sendLocalFile setelah Tor UP.
 */

suspend fun ChatViewModel.sendPickedFile(context: Context, uri: Uri) {
    // Every handled failure path ends here, posting a localized error and clearing both upload
    // flags before returning.
    fun failWith(resId: Int) {
        _errorMessage.value = strings.format(resId)
        _isUploading.value = false
        _uploadFileName.value = null
    }
    var pendingTmp: java.io.File? = null
    try {
        val resolver = context.contentResolver
        val mimeType = resolver.getType(uri) ?: "application/octet-stream"
        // A null cursor falls back to a timestamp name and a missing column to "file"; an empty
        // cursor makes getString throw, which ends in the generic load error.
        val originalName = resolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            if (nameIdx >= 0) cursor.getString(nameIdx) else "file"
        } ?: "file_${System.currentTimeMillis()}"

        _isUploading.value  = true
        _uploadFileName.value = originalName

        val messageType = when {
            mimeType.startsWith("image/") -> com.tortara.app.domain.model.MessageType.IMAGE
            mimeType.startsWith("video/") -> com.tortara.app.domain.model.MessageType.VIDEO
            mimeType.startsWith("audio/") -> com.tortara.app.domain.model.MessageType.AUDIO
            else -> com.tortara.app.domain.model.MessageType.FILE
        }

        // AUDIO has no branch of its own, so it takes the raw-copy path with FILE.
        val tmpFile = when (messageType) {
            com.tortara.app.domain.model.MessageType.IMAGE -> imageCompressor.compressToTempFile(uri)
            com.tortara.app.domain.model.MessageType.VIDEO -> try {
                videoMetadataStripper.stripToTempFile(mimeType, uri)
            } catch (ex: Throwable) {
                failWith(R.string.err_video_strip_failed)
                return
            }
            else -> {
                // Keeps an extension of 1 to 8 characters: "report.docx" gives ".docx", while
                // "archive" or "x.verylongname" give "".
                val ext = originalName.substringAfterLast('.', "").let { e -> if (e.length in 1..8) ".$e" else "" }
                // The cache name is random, 16 hex characters from a UUID, and does not reuse the
                // picked file's name.
                val tmp = java.io.File(context.cacheDir, "f_${UUID.randomUUID().toString().replace("-", "").take(16)}$ext")
                // This is set before the copy so that a cancellation mid-copy still deletes the
                // partial file.
                pendingTmp = tmp
                // openInputStream bisa return null kalau ContentProvider URI invalid.
                // Throw explicit exception — diroute ke catch bawah.
                val input = resolver.openInputStream(uri) ?: throw Exception("Cannot open file")
                input.use { src -> tmp.outputStream().use { dst -> src.copyTo(dst) } }
                if (originalName.endsWith(".pdf", ignoreCase = true) ||
                    mimeType.equals("application/pdf", ignoreCase = true)) {
                    // The whole file is read into memory; if stripping fails, the temp file is
                    // deleted before the error is posted.
                    val stripped = try { com.tortara.app.crypto.RustCore.pdfStripMetadata(tmp.readBytes()) }
                                   catch (ex: Throwable) {
                                       tmp.delete(); failWith(R.string.err_pdf_strip_failed); return
                                   }
                    tmp.outputStream().use { it.write(stripped) }
                }
                tmp
            }
        }

        pendingTmp = tmpFile
        // The limit is 1024³ = 1,073,741,824 bytes, and only a larger file is rejected.
        if (tmpFile.length() > 1024L * 1024L * 1024L) {
            if (tmpFile.exists()) tmpFile.delete()
            failWith(R.string.err_file_too_large)
            return
        }

        // If Tor does not report ready within the 45_000 timeout, the prepared copy is discarded.
        if (!torManager.waitForTor(45_000L)) {
            if (tmpFile.exists()) tmpFile.delete()
            failWith(R.string.err_tor_not_ready_file)
            return
        }
        // Cleared so that the file now belongs to sendLocalFile, and a cancellation during sending
        // will not delete it here.
        pendingTmp = null
        sendLocalFile(tmpFile, messageType)

    } catch (e: Throwable) {
        // Cancellation is rethrown so structured concurrency works, but only after removing the
        // temp file and clearing the flags.
        if (e is kotlin.coroutines.cancellation.CancellationException) {
            pendingTmp?.let { if (it.exists()) it.delete() }
            _isUploading.value = false
            _uploadFileName.value = null
            throw e
        }
        // An OutOfMemoryError can come from readBytes or compression; the code asks for a
        // collection and then reports the generic error.
        if (e is OutOfMemoryError) { System.gc() }
        failWith(R.string.err_file_load_failed)
    }
}
