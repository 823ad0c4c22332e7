/*
 * Parses the output of ls -aFil and stat, run on the device, into entry and stat records, and
 * formats an entry's one-line summary. It also picks free names for local files and for documents
 * in a picked tree. parseListEntry relies on listLine and parseListTime, and parseStat relies on
 * parseStatTime. Both turn times into epoch seconds, and an unparsable time becomes null instead
 * of failing the whole record. The suspend members at the end hand each call to a top-level
 * function of this package.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import io.github.dorterix.scrcpyforandroid.R
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale

/** The remote file manager: path and listing helpers, local targets, and the services/ calls. */
object FileManagerService {
    /** How much of a file a preview reads. */
    enum class PreviewMode { Prefix }

    /**
     * Carries the preview mode; Prefix is the only one declared here.
     */
    data class PreviewOptions(val mode: PreviewMode)

    /**
     * The leading number is the inode from -i. Group 1 is the type letter, nine mode characters
     * and any characters after them. Group 2 is the size, or "major, minor" for device nodes.
     * Group 3 is the time, in ISO form or month-day form. Group 4 is the rest of the line, the
     * name.
     */
    private val listLine = Regex(
        """^\s*\d+\s+([-dlcbps][-rwxsStT]{9}\S*)\s+\d+\s+\S+\s+\S+\s+(\d+|\d+,\s*\d+)\s+""" +
            """(\d{4}-\d{2}-\d{2}\s+\d{2}:\d{2}|[A-Za-z]{3}\s+\d{1,2}\s+(?:\d{2}:\d{2}|\d{4}))\s(.+)$""",
    )
    /**
     * Parses ISO list times and formats summaries, so both work to the minute.
     */
    private val summaryTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /**
     * Avoids a double slash under the root: ("/", "sdcard") gives "/sdcard".
     */
    fun joinRemotePath(parent: String, name: String): String =
        if (parent.endsWith("/")) "$parent$name" else "$parent/$name"

    /** Single-quotes [value] for `sh`, a quote inside becoming `'\''`. */
    fun quoteShellArg(value: String): String = "'" + value.replace("'", "'\\''") + "'"

    /** A trailing slash makes `ls` list a linked folder's contents, not the link itself. */
    fun pathForListCommand(path: String): String = if (path.endsWith("/")) path else "$path/"

    /**
     * One `ls -aFil` line in [parentPath], or null for a line of another shape. The -F mark of a
     * folder ('/') or program ('*') is dropped; a link's "name -> target" is split.
     */
    fun parseListEntry(parentPath: String, line: String): RemoteFileEntry? {
        // A header such as "total 12" fails the leading inode-then-permissions shape and gives
        // null.
        val match = listLine.find(line) ?: return null
        val (permissions, size, time, rawName) = match.destructured
        val isLink = permissions.startsWith('l')
        // For a link only the part before " -> " is the name; rawName still holds the target for
        // linkTarget.
        val name = if (isLink) rawName.substringBefore(" -> ") else rawName
        val cleanName = when {
            permissions.startsWith('d') -> name.removeSuffix("/")
            // Only regular files with an x bit lose the '*': "run.sh*" becomes "run.sh".
            permissions.startsWith('-') && permissions.contains('x') -> name.removeSuffix("*")
            // Pipes ('p') and sockets ('s') lose their last character, the -F mark, without a
            // check.
            permissions[0] in "ps" -> name.dropLast(1)
            else -> name
        }
        // A device node's "major, minor" fails toLongOrNull, so its size is 0. A link's target
        // loses a trailing -F mark.
        return RemoteFileEntry(
            name = cleanName,
            fullPath = joinRemotePath(parentPath, cleanName),
            isDirectory = permissions.startsWith('d'),
            isLink = isLink,
            linkTarget = if (isLink) rawName.substringAfter(" -> ", "").trimEnd('/', '@', '*', '|', '=') else null,
            sizeBytes = size.toLongOrNull() ?: 0L,
            modifiedEpochSeconds = parseListTime(time),
            permissions = permissions,
        )
    }

    /**
     * Any parse failure is caught, so an odd time yields null.
     */
    private fun parseListTime(time: String): Long? = runCatching {
        // Collapses runs of spaces, as ls pads a one-digit day with an extra space.
        val text = time.replace(Regex("\\s+"), " ")
        val dateTime = if (text[0].isDigit()) {
            LocalDateTime.parse(text, summaryTime)
        } else {
            // The last token is either a clock with a colon or a year.
            val (month, day, clockOrYear) = text.split(' ')
            // Month names are read in English whatever the default locale.
            val monthNumber = DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH).parse(month).get(ChronoField.MONTH_OF_YEAR)
            if (':' in clockOrYear) {
                val (hour, minute) = clockOrYear.split(':').map(String::toInt)
                // The clock form carries no year, so the current year is assumed.
                LocalDateTime.of(LocalDateTime.now().year, monthNumber, day.toInt(), hour, minute)
            } else {
                // The year form carries no clock, so the time is midnight.
                LocalDateTime.of(clockOrYear.toInt(), monthNumber, day.toInt(), 0, 0)
            }
        }
        // The time is read in this app's default time zone.
        dateTime.atZone(ZoneId.systemDefault()).toEpochSecond()
    }.getOrNull()

    /** Reads the labelled fields of `stat` output (toybox and GNU print the same labels). */
    fun parseStat(path: String, output: String): RemoteFileStat {
        // Returns group 1 of the first match, trimmed, or null when the label is absent.
        fun field(pattern: String) = Regex(pattern, RegexOption.MULTILINE).find(output)?.groupValues?.get(1)?.trim()
        val file = field("""File:\s*(.*)$""").orEmpty()
        // Anchored to a line start so that only the Modify line matches.
        val modify = field("""^\s*Modify:\s*(.*)$""")
        // sizeBytes falls back to -1 without a Size label. accessTime needs a digit after
        // "Access:", which skips the permissions line that also starts with that label. linkTarget
        // is what follows " -> " on the File line, with quotes stripped.
        return RemoteFileStat(
            path = path,
            raw = output.trimEnd(),
            type = field("""IO Block:\s*\d+\s+(.*)$""").orEmpty(),
            sizeBytes = field("""Size:\s*(\d+)""")?.toLongOrNull() ?: -1L,
            blocks = field("""Blocks:\s*(\d+)""")?.toLongOrNull(),
            ioBlockSize = field("""IO Block:\s*(\d+)""")?.toLongOrNull(),
            device = field("""Device:\s*(\S+)"""),
            deviceType = field("""Device type:\s*(\S+)"""),
            hardLinks = field("""Links:\s*(\d+)""")?.toLongOrNull(),
            permissions = field("""Access:\s*\((\S+)\)"""),
            linkTarget = file.substringAfter(" -> ", "").trim('\'', '"', '`').ifEmpty { null },
            accessTime = field("""^\s*Access:\s*(\d.*)$"""),
            modifyTime = modify,
            changeTime = field("""^\s*Change:\s*(.*)$"""),
            modifiedEpochSeconds = modify?.let { parseStatTime(it) },
        )
    }

    /**
     * Expects "date clock[.fraction] [offset]". The fraction is cut, an offset such as +0100 is
     * applied, and a missing offset counts as UTC.
     */
    private fun parseStatTime(text: String): Long? = runCatching {
        val parts = text.split(' ')
        val dateTime = LocalDateTime.parse("${parts[0]}T${parts[1].substringBefore('.')}")
        val offset = parts.getOrNull(2)?.let { ZoneOffset.of(it) } ?: ZoneOffset.UTC
        dateTime.toEpochSecond(offset)
    }.getOrNull()

    /** "12 kB · 2025-01-31 10:00" for files, the time alone for folders and links. */
    fun formatSummary(entry: RemoteFileEntry): String {
        // Shown in this app's default zone, to the minute.
        val time = entry.modifiedEpochSeconds?.let {
            summaryTime.format(Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()))
        }
        // Folders and links carry no size, so their summary is the time alone.
        val size = if (entry.isDirectory || entry.isLink) null else Formatter.formatShortFileSize(AppRuntime.context, entry.sizeBytes)
        return listOfNotNull(size, time).joinToString(" · ")
    }

    /**
     * The extension is lowercased before the lookup. With no dot the lookup gets "", and a null
     * result becomes application/octet-stream.
     */
    fun guessMimeType(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"

    /** The picked document's name, or the last segment of its URI when the provider gives none. */
    fun queryDisplayName(contentResolver: ContentResolver, uri: Uri): String? =
        runCatching {
            // A failing query, an empty cursor or a blank name falls back to the URI's last
            // segment.
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/')

    fun ensureDirectoryExists(directory: File?) {
        // Null or an existing folder passes. Otherwise mkdirs must succeed, which also fails when
        // a plain file has that name.
        if (directory != null && !directory.isDirectory && !directory.mkdirs()) {
            throw IOException(AppRuntime.stringResource(R.string.fm_exception_cannot_create_dir))
        }
    }

    /** [fileName] in [directory], or "name (2).ext", "name (3).ext" ... when taken. */
    fun uniqueFile(directory: File, fileName: String): File =
        uniqueName(fileName) { !File(directory, it).exists() }.let { File(directory, it) }

    /**
     * Folders get the counter at the very end: "photos.old" becomes "photos.old (2)".
     */
    fun uniqueDirectory(parent: File, name: String): File =
        uniqueName(name, keepExtension = false) { !File(parent, it).exists() }.let { File(parent, it) }

    /**
     * Counts up from 2 until isFree accepts a name. With keepExtension the counter goes before the
     * last dot, unless that dot is the first character: "report.pdf" gives "report (2).pdf", and
     * ".env" gives ".env (2)".
     */
    private fun uniqueName(name: String, keepExtension: Boolean = true, isFree: (String) -> Boolean): String {
        if (isFree(name)) return name
        val dot = if (keepExtension) name.lastIndexOf('.').takeIf { it > 0 } ?: name.length else name.length
        return generateSequence(2) { it + 1 }
            .map { "${name.substring(0, dot)} ($it)${name.substring(dot)}" }
            .first(isFree)
    }

    /**
     * Maps each child's display name to its document URI. A null cursor gives an empty map, and
     * two children with one name keep the later one.
     */
    private fun childNames(context: Context, parentDocumentUri: Uri): Map<String, Uri> {
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            parentDocumentUri,
            DocumentsContract.getDocumentId(parentDocumentUri),
        )
        val columns = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
        return context.contentResolver.query(childrenUri, columns, null, null, null)?.use { cursor ->
            buildMap {
                while (cursor.moveToNext()) {
                    put(cursor.getString(1), DocumentsContract.buildDocumentUriUsingTree(parentDocumentUri, cursor.getString(0)))
                }
            }
        }.orEmpty()
    }

    fun createUniqueDocument(context: Context, parentDocumentUri: Uri, fileName: String, mimeType: String): Uri {
        // Taken names are read once, before a free name is chosen.
        val taken = childNames(context, parentDocumentUri).keys
        // A folder is numbered at the end of its name, so a dot in it is not treated as an
        // extension.
        val name = uniqueName(fileName, keepExtension = mimeType != DocumentsContract.Document.MIME_TYPE_DIR) { it !in taken }
        return DocumentsContract.createDocument(context.contentResolver, parentDocumentUri, mimeType, name)
            ?: throw IOException(AppRuntime.stringResource(R.string.fm_exception_cannot_create_file))
    }

    fun createUniqueDirectoryDocument(context: Context, parentDocumentUri: Uri, name: String): Uri =
        createUniqueDocument(context, parentDocumentUri, name, DocumentsContract.Document.MIME_TYPE_DIR)

    /** The folder [relativePath] under [rootDocumentUri], made where missing; "" is the root. */
    fun ensureTreeDirectory(context: Context, rootDocumentUri: Uri, relativePath: String): Uri =
        relativePath.split('/').filter { it.isNotEmpty() }.fold(rootDocumentUri) { parent, name ->
            childNames(context, parent)[name]
                ?: DocumentsContract.createDocument(context.contentResolver, parent, DocumentsContract.Document.MIME_TYPE_DIR, name)
                ?: throw IOException(AppRuntime.stringResource(R.string.fm_exception_cannot_create_dir))
        }

    /**
     * The qualified names make each call reach the top-level function and not the member of the
     * same name here.
     */
    suspend fun listDirectory(path: String) = io.github.dorterix.scrcpyforandroid.services.listDirectory(path)

    suspend fun stat(path: String) = io.github.dorterix.scrcpyforandroid.services.stat(path)

    suspend fun createDirectory(directoryName: String, parentDirectory: String) =
        io.github.dorterix.scrcpyforandroid.services.createDirectory(directoryName, parentDirectory)

    suspend fun downloadFileToPublicDownloads(remotePath: String, displayName: String) =
        io.github.dorterix.scrcpyforandroid.services.downloadFileToPublicDownloads(displayName, remotePath)

    suspend fun downloadDirectoryToPublicDownloads(snapshot: DirectoryDownloadSnapshot) =
        io.github.dorterix.scrcpyforandroid.services.downloadDirectoryToPublicDownloads(snapshot)

    suspend fun downloadFileToTree(context: Context, treeUri: Uri, remotePath: String, fileName: String) =
        io.github.dorterix.scrcpyforandroid.services.downloadFileToTree(context, treeUri, remotePath, fileName)

    suspend fun downloadDirectoryToTree(context: Context, treeUri: Uri, snapshot: DirectoryDownloadSnapshot) =
        io.github.dorterix.scrcpyforandroid.services.downloadDirectoryToTree(treeUri, snapshot, context)
}
