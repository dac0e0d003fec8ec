package com.tortara.app.service

/**
 * Localized strings used to render conversation-list previews of media messages.
 */
interface MediaPreviewStrings {
    val image: String

    val video: String

    val voice: String

    val file: String

    val sentFromOtherDevice: String

    /**
     * The only entry here built from an argument, the file name.
     */
    fun fileNamed(fileName: String): String
}
