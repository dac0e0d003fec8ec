package com.tortara.app.crypto

/** File encryption types; a downloaded file's bytes come with its [FileMetadata]. */
object FileEncryption {
    class FileMetadata
}
