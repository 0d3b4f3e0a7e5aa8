package helium314.keyboard.qatt.compose

import android.content.Context
import android.net.Uri
import java.io.File

/** Imported fonts, stored as filesDir/fonts/<font file>, one per ComposeFont. */
object FontStore {
    /**
     * Files under 1,000,000 bytes count as not imported and are refused on import.
     */
    internal const val MIN_FONT_BYTES = 1_000_000L

    fun file(context: Context, font: ComposeFont): File = File(File(context.filesDir, "fonts"), font.file)

    /** The imported file, if it exists and is large enough. */
    fun imported(context: Context, font: ComposeFont): File? =
        file(context, font).takeIf { it.isFile && it.length() >= MIN_FONT_BYTES }

    /** Whether the font is bundled or imported. */
    fun isInstalled(context: Context, font: ComposeFont): Boolean =
        font.bundled || imported(context, font) != null

    /** Copies the document to a temp file and checks size and header before it replaces the stored font. */
    fun importFont(context: Context, uri: Uri, font: ComposeFont): Boolean = try {
        val target = file(context, font).apply { parentFile?.mkdirs() }
        // Copying into a .tmp file first keeps the stored font unchanged if the copy or the checks
        // fail.
        val tmp = File(target.parentFile, font.file + ".tmp")
        val input = context.contentResolver.openInputStream(uri) ?: return false
        input.use { tmp.outputStream().use { out -> it.copyTo(out) } }
        // If fewer than four bytes are read, the rest stay zero and the header check fails.
        val header = ByteArray(4).also { tmp.inputStream().use { s -> s.read(it) } }
        if (tmp.length() < MIN_FONT_BYTES || !FontFile.looksLikeFont(header)) {
            tmp.delete(); false
        } else {
            // The result is whether the rename succeeded; the old file is already deleted by then.
            target.delete(); tmp.renameTo(target)
        }
    } catch (e: Exception) {
        false
    }

    /** Only the import is deleted — a bundled font stays available. */
    fun remove(context: Context, font: ComposeFont) { file(context, font).delete() }
}
