package com.tortara.app.data

import android.content.Context
import com.tortara.app.crypto.AndroidSecureKvStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks "deleted for me only" messages so the local DB cannot resurrect them on the
 * next sync.
 *
 * Backed by [DeletedMessagesStoreCommon] + [AndroidSecureKvStore] instead of a plaintext
 * SharedPreferences set.
 */
@Singleton
class DeletedMessagesStore @Inject constructor(
    @ApplicationContext context: Context,
) : DeletedMessagesStoreCommon(AndroidSecureKvStore(context, "typex_deleted_messages_enc"))
