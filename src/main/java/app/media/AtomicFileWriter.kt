package app.media

import java.io.File

/** Replaces the file at [path] whole: the text goes to a temporary file that is then renamed over it. */
class AtomicFileWriter(val path: String) {

    fun write(text: String) {
        val target = File(path)
        target.parentFile?.mkdirs()
        val tmp = File(target.path + ".tmp")
        tmp.writeText(text, Charsets.UTF_8)
        if (!tmp.renameTo(target)) {
            target.delete()
            check(tmp.renameTo(target)) { "cannot replace $path" }
        }
    }
}
