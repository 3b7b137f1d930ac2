package app.crashreport

import app.application.XTSApplication
import app.ipc.ReportMetadata
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton

/** Writes the parts of a crash report zip. */
@Singleton
class ZipUtils @Inject constructor(private val app: XTSApplication) {

    fun writeMetadata(zip: ZipOutputStream, metadata: ReportMetadata) {
        addEntry(zip, "metadata.json", metadata.toJson().toString(2).toByteArray())
    }

    /** Adds every file under dir (the logs), except zip files such as the report being written. */
    fun addDirectory(zip: ZipOutputStream, dir: File) {
        dir.walkTopDown().filter { it.isFile && !it.name.endsWith(".zip") }.forEach { file ->
            addEntry(zip, file.relativeTo(dir).path, file.readBytes())
        }
    }

    fun addText(zip: ZipOutputStream, text: String) {
        addEntry(zip, "stacktrace.txt", text.toByteArray())
    }

    private fun addEntry(zip: ZipOutputStream, name: String, bytes: ByteArray) {
        zip.putNextEntry(ZipEntry(name))
        zip.write(bytes)
        zip.closeEntry()
    }
}
