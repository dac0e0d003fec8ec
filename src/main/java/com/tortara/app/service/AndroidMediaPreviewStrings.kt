package com.tortara.app.service

import android.content.Context
import com.tortara.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidMediaPreviewStrings @Inject constructor(
    @ApplicationContext
    private val context: Context,
) : MediaPreviewStrings {
    override val file: String
        get() = context.getString(R.string.media_file)

    override val image: String
        get() = context.getString(R.string.media_image)

    override val video: String
        get() = context.getString(R.string.media_video)

    override val voice: String
        get() = context.getString(R.string.media_voice)

    override val sentFromOtherDevice: String
        get() = context.getString(
            R.string.file_sent_from_other_device,
        )

    override fun fileNamed(name: String): String {
        return context.getString(R.string.file_named, name)
    }
}
