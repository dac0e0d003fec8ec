package com.tortara.app.service

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileFilter
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidMediaCachePurger @Inject constructor(
    @ApplicationContext
    private val context: Context,
) : MediaCachePurger {
    override fun purgeCachedMedia(
        messageId: String,
    ) {
        runCatching {
            listOfNotNull(
                context.cacheDir,
                context.cacheDir?.let { File(it, "media") },
            ).forEach { directory ->
                directory.listFiles(
                    FileNameFilter(messageId),
                )?.forEach { file ->
                    runCatching { file.delete() }
                }
            }
        }
    }

    companion object {
        /** The rule FileNameFilter applies to each cached file. */
        @JvmStatic
        fun matchesFileName(file: File, messageId: String): Boolean =
                        // Voice note or attachment files that belong to this message
                        file.isFile && (
                            file.name == "voice_$messageId.m4a" ||
                                file.name.startsWith(
                                    prefix = "file_$messageId",
                                )
                            )
    }
}
