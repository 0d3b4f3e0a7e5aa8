package helium314.keyboard.qatt.compose

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Paint
import android.os.Build
import android.view.inputmethod.EditorInfo

import androidx.core.view.inputmethod.EditorInfoCompat

/**
 * The Android-facing lookups that [ChatApps] and [GlyphSupport] need: the app's declared
 * [ApplicationInfo.category], the editor's accepted content types and the system font's glyphs.
 * Kept out of [ChatApps] so that stays pure Kotlin.
 */
object AndroidSources {

    /** The category the app declares for itself (API 26+), or null when undefined or unavailable. */
    fun categoryOf(context: Context, packageName: String): Int? = try {
        // ApplicationInfo.category exists only from API 26; older releases report no category, so
        // only the package and name checks apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val c = context.packageManager.getApplicationInfo(packageName, 0).category
            if (c == ApplicationInfo.CATEGORY_UNDEFINED) null else c
        } else null
    } catch (_: Exception) {
        // A package that isn't installed makes getApplicationInfo throw, and any failure here just
        // means "no category".
        null
    }

    /**
     * True when the field's app is a chat/social app, by package list, [extra], name or
     * declared category (see [ChatApps.isChatOrSocial]).
     */
    fun isChatOrSocial(context: Context, editorInfo: EditorInfo?, extra: Set<String> = emptySet()): Boolean {
        return ChatApps.isChatOrSocial(editorInfo?.packageName, extra) { categoryOf(context, it) }
    }

    /**
     * True when the focused field will accept an image, detected from the editor's advertised
     * content MIME types.
     */
    fun acceptsImages(editorInfo: EditorInfo?): Boolean = try {
        // A null editor, or one advertising no content types, takes no image; each of the three
        // accepted types covers a PNG.
        editorInfo != null && EditorInfoCompat.getContentMimeTypes(editorInfo)
            .any { it == "image/png" || it == "image/*" || it == "*/*" }
    } catch (_: Exception) {
        false
    }

    /**
     * Whether the system font can draw [text], checked through [GlyphSupport] with
     * [Paint.hasGlyph]. Below API 23 it returns false.
     */
    fun systemShows(text: String, qatt: Boolean, pa: Boolean): Boolean {
        // Paint.hasGlyph arrived in API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        // One Paint serves every lookup of this call.
        val paint = Paint()
        return GlyphSupport.systemShows(text, qatt, pa) { paint.hasGlyph(it) }
    }
}
