package helium314.keyboard.qatt.compose

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Loads compose-view fonts, falling back to PEN if the selected one is not installed. */
class ComposeFonts(private val context: Context) {
    /**
     * main is null when loading failed; that result is cached as well, so a broken font is not
     * retried until its file's stamp changes.
     */
    private class Loaded(val main: Typeface?, val stamp: Long)

    private val loaded = HashMap<ComposeFont, Loaded>()

    /** The selected font family. */
    var family: ComposeFont = ComposeFont.PEN

    private fun load(font: ComposeFont): Loaded {
        val file = FontStore.imported(context, font)
        // The file's mtime is the cache key: a replaced import gets loaded again.
        val stamp = file?.lastModified() ?: 0L
        // Cache hit only if the stamp still matches; with no import the stamp is 0, so a bundled
        // font loads once.
        loaded[font]?.let { if (it.stamp == stamp) return it }
        val tf = try {
            when {
                file != null -> Typeface.createFromFile(file)
                font.bundled -> Typeface.createFromAsset(context.assets, "fonts/" + font.file)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
        return Loaded(tf, stamp).also { loaded[font] = it }
    }

    /**
     * Falls back to PEN when the selected family is neither bundled nor imported.
     */
    private val current get() = load(if (FontStore.isInstalled(context, family)) family else ComposeFont.PEN)

    /** Applies the current font to the whole text; the text stays unstyled if no typeface could be loaded. */
    fun styled(text: CharSequence): SpannableStringBuilder {
        val out = SpannableStringBuilder(text)
        // A zero-length span with SPAN_EXCLUSIVE_EXCLUSIVE is rejected by SpannableStringBuilder,
        // so empty text gets no span.
        current.main?.let { if (text.isNotEmpty()) out.setSpan(FontSpan(it), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return out
    }

    /** Uses the same Typeface for measurement and drawing. */
    private class FontSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) { tp.typeface = typeface }
        /**
         * Setting it here too keeps measured widths equal to the drawn glyphs.
         */
        override fun updateMeasureState(tp: TextPaint) { tp.typeface = typeface }
    }

}
