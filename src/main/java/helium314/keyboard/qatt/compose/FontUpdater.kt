package helium314.keyboard.qatt.compose

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import java.util.concurrent.Executors

/** Downloads font updates in the background and keeps track of their ETags. */
class FontUpdater(
    private val context: Context,
    private val prefs: () -> SharedPreferences,
) {
    /**
     * One thread, so downloads run strictly one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** At most one update at a time. */
    @Volatile private var running: ComposeFont? = null

    private fun etagKey(font: ComposeFont) = "qatt_compose_font_etag_" + font.name

    /**
     * ETag of the installed version: the stored one if an import exists,
     * otherwise the ETag shipped with a bundled font.
     */
    fun knownEtag(font: ComposeFont): String? =
        if (FontStore.imported(context, font) != null) prefs().getString(etagKey(font), null)
        else if (font.bundled) try {
            // Bundled fonts ship their ETag as a text asset next to the font; a missing asset
            // gives null.
            context.assets.open("fonts/" + font.file + ".etag").bufferedReader().use { it.readText().trim() }
        } catch (e: Exception) {
            null
        } else null

    fun forgetEtag(font: ComposeFont) {
        prefs().edit { remove(etagKey(font)) }
    }

    /**
     * Starts the update of a font. onDone/onProgress come on Main.
     * Returns false if a download is already running.
     */
    fun update(font: ComposeFont, onProgress: (Int) -> Unit, onDone: (FontDownloader.Result) -> Unit): Boolean {
        // Check and set under one lock so two callers cannot both start an update.
        synchronized(this) {
            if (running != null) return false
            running = font
        }
        // Read before queuing, so the request uses the ETag of the version installed now.
        val etag = knownEtag(font)
        executor.execute {
            val url = FontDownloader.urlOf(font)
            val dest = FontStore.file(context, font)
            val result = FontDownloader().download(url, dest, etag, { done: Long, total: Long ->
                // Unknown length → -1
                val pct = if (total > 0) (100 * done / total).toInt() else -1
                main.post { onProgress(pct) }
            })
            if (result is FontDownloader.Result.Downloaded) prefs().edit {
                // Stores the new ETag, or removes the old one if the response had none.
                result.etag?.let { putString(etagKey(font), it) } ?: remove(etagKey(font))
            }
            // Cleared before onDone, so onDone may start the next update.
            main.post { running = null; onDone(result) }
        }
        return true
    }
}
