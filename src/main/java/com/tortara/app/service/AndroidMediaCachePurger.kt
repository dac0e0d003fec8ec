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
                    FileFilter { file ->
                        // Voice note or attachment files that belong to this message
                        file.isFile && (
                            file.name == "voice_$messageId.m4a" ||
                                file.name.startsWith(
                                    prefix = "file_$messageId",
                                )
                            )
                    },
                )?.forEach { file ->
                    runCatching { file.delete() }
                }
            }
        }
    }
}
