/*
 * Lets the user pick a font document and imports it for the font named by the "font" extra.
 * onCreate resolves that extra, finishes if it names no ComposeFont, and starts the picker only on
 * a fresh start. onActivityResult imports the result, selects that font and drops its stored ETag
 * on success, then finishes.
 */
package helium314.keyboard.qatt.compose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.edit
import helium314.keyboard.latin.R
import helium314.keyboard.latin.utils.prefs

/**
 * Lets the user pick a font file (OPEN_DOCUMENT) and imports it with FontStore.importFont.
 * The font to replace is passed as the "font" extra.
 */
class FontImportActivity : Activity() {
    private var font: ComposeFont? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matches enum names exactly; a missing or unknown extra gives null.
        font = ComposeFont.values().firstOrNull { it.name == intent.getStringExtra("font") }
        if (font == null) return finish()
        if (savedInstanceState != null) return   // recreated: the picker was already started
        val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("font/ttf", "font/otf", "application/x-font-ttf", "application/x-font-otf", "application/octet-stream"))
        }
        try {
            startActivityForResult(pick, 1)
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Copied into a local so the null check below smart-casts it.
        val font = font
        if (requestCode == 1 && resultCode == RESULT_OK && uri != null && font != null) {
            if (FontStore.importFont(this, uri, font)) {
                prefs().edit {
                    putString("qatt_compose_font", font.name)
                    // Without a stored ETag, FontUpdater.knownEtag returns null for this import.
                    remove("qatt_compose_font_etag_" + font.name)
                }
                Toast.makeText(this, R.string.compose_font_installed, Toast.LENGTH_SHORT).show()
            } else Toast.makeText(this, R.string.compose_font_invalid, Toast.LENGTH_LONG).show()
        }
        finish()   // Cancel: nothing changes (current font remains)
    }
}
