/*
 * Resolves an avatar reference string as a content URI through the application's content resolver,
 * returning either its MIME type or its full contents.
 */
package com.tortara.app.data.repository

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@StabilityInferred(parameters = 0)
class AndroidAvatarReader @Inject constructor(
    @ApplicationContext private val context: Context
) : AvatarReader {
    override fun mimeType(ref: String): String? =
        context.contentResolver.getType(Uri.parse(ref))

    override suspend fun readBytes(ref: String): ByteArray? =
        context.contentResolver.openInputStream(Uri.parse(ref))?.use { it.readBytes() }
}
