package com.tortara.app.crypto

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/** Stores and retrieves ratchet session state via [SecureKvStore]
 *  (`typex_ratchet_storage`). */
@Singleton
class RatchetStorageImpl @Inject constructor(
    @ApplicationContext context: Context,
) : RatchetStorageCommon(AndroidSecureKvStore(context, "typex_ratchet_storage"))
