/*
 * Loads a whole file at the given path into memory.
 */
package com.tortara.app.data.repository

import java.io.File

internal fun readFileBytes(filePath: String): ByteArray {
    return File(filePath).readBytes()
}
