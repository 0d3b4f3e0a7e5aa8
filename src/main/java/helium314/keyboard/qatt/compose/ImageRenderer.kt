package helium314.keyboard.qatt.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.ceil
import kotlin.math.pow

/**
 * Turns composed text into a shareable image: the lines are centred as one
 * block on a plain or gradient ground, with a faint mark in the corner.
 */
internal object ImageRenderer {
    private val SQUARE_APPS = setOf("com.anthropic.claude")

    /** Whether [packageName] is an app that gets the square layout. */
    fun isSquareApp(packageName: String?): Boolean = packageName != null && packageName in SQUARE_APPS

    /** Each wrapped line of [text], at most [perLine] cells wide. */
    fun wrap(text: String, perLine: Int): List<String> = LineWrap.wrap(text, perLine)

    /**
     * The lines to draw. Outside the square layout these are the authored
     * lines; for the square layout the text is wrapped, widening the line one
     * cell at a time (up to 17 cells) while there are more lines than the
     * width exceeds five.
     */
    fun lines(text: String, square: Boolean): List<String> {
        if (!square) return text.trimEnd().split(*charArrayOf())
        var perLine = 6
        var lines = wrap(text, perLine)
        while (lines.size > perLine - 5 && perLine - 5 < 12) {
            perLine++
            lines = wrap(text, perLine)
        }
        return lines
    }

    /** A static layout for measuring or drawing. */
    @Suppress("DEPRECATION")
    private fun layoutOf(
        text: CharSequence,
        size: Float,
        color: Int,
        width: Int,
        align: Layout.Alignment,
        spacing: Float = 1f,
    ): StaticLayout = StaticLayout(text, TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        this.color = color
    }, width, align, spacing, 0f, false)

    /** Width of the widest line, which is what a wrapped block is sized by. */
    private fun widestLine(layout: StaticLayout): Float {
        var width = 0f
        for (i in 0 until layout.lineCount) width = maxOf(width, layout.getLineWidth(i))
        return width
    }

    /**
     * Render [text] in [style]. [fonts] styles the text. Outside the square
     * layout [fieldLines], when given, are drawn instead of the text's own lines.
     */
    fun render(
        fonts: ComposeFonts,
        text: CharSequence,
        style: ImageStyle,
        square: Boolean,
        fieldLines: List<String>?,
    ): Bitmap {
        if (!square) return renderFree(fonts, fieldLines ?: lines(text.toString(), false), style)

        val textLines = lines(text.toString(), true)
        val run = fonts.styled(textLines.joinToString("\n"))

        // Measured at 72 px, then scaled so the widest line spans MAX_SPAN px,
        // zooming in by at most 20/9.
        val natural = widestLine(layoutOf(run, 72f, style.foreground, 10000, Layout.Alignment.ALIGN_NORMAL))
            .coerceAtLeast(1f)
        val size = minOf(MAX_SPAN / natural, 20f / 9f) * 72f
        val blockWidth = ceil(
            widestLine(layoutOf(run, size, style.foreground, 10000, Layout.Alignment.ALIGN_NORMAL)),
        ).toInt().coerceAtLeast(1)
        val probe = layoutOf(run, size, style.foreground, blockWidth, Layout.Alignment.ALIGN_CENTER)
        val fontLine = (probe.getLineBottom(0) - probe.getLineTop(0)).coerceAtLeast(1)
        // Spacing multiplier that puts the rows size + 4 px apart.
        val bodyLayout = layoutOf(run, size, style.foreground, blockWidth, Layout.Alignment.ALIGN_CENTER, (4f + size) / fontLine)

        val side = blockWidth + 24
        val height = maxOf(side, bodyLayout.height + 24)
        // The fewer the lines, the wider the image.
        val aspect = 0.9f.pow(textLines.size - 1) * 2.5f
        val width = ceil(side * aspect).toInt()
        return draw(bodyLayout, blockWidth, width, height, style)
    }

    /** A faint mark in the bottom-right corner. */
    private fun drawMark(canvas: Canvas, width: Int, height: Int, color: Int) {
        val size = (height * 0.16f).coerceIn(14f, 30f)
        val mark = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            alpha = 25
            textSize = size
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.RIGHT
        }
        val pad = size * 0.4f
        canvas.drawText("", width - pad, height - pad - mark.descent(), mark)
    }

    /**
     * Renders the authored [lines] as they are at a fixed font size, dropping
     * blank lines at either end. Short messages get a wide frame.
     */
    private fun renderFree(fonts: ComposeFonts, lines: List<String>, style: ImageStyle): Bitmap {
        val trimmed = lines.map { it.trimEnd() }
        // Keep the message tight: drop empty lines above and below.
        val kept = ArrayList<String>()
        var started = false
        for (line in trimmed) {
            if (!started) {
                if (line.isNotBlank()) {
                    started = true
                    kept.add(line)
                }
            } else {
                kept.add(line)
            }
        }
        var last = kept.size - 1
        while (last >= 0 && kept[last].isBlank()) last--
        val clean = kept.subList(0, last + 1).ifEmpty { listOf(" ") }
        val run = fonts.styled(clean.joinToString("\n"))

        val size = 96f
        val blockWidth = ceil(
            widestLine(layoutOf(run, size, style.foreground, 10000, Layout.Alignment.ALIGN_NORMAL)),
        ).toInt().coerceAtLeast(1)
        val probe = layoutOf(run, size, style.foreground, blockWidth, Layout.Alignment.ALIGN_CENTER)
        val fontLine = (probe.getLineBottom(0) - probe.getLineTop(0)).coerceAtLeast(1)

        // Text holding either ruby mark gets half a line of extra room per row.
        val ruby = clean.any {
            it.contains(String(Character.toChars(0xF00B0))) || it.contains(String(Character.toChars(0xF00B1)))
        }
        val room = if (ruby) size / 2f else 0f
        val bodyLayout = layoutOf(run, size, style.foreground, blockWidth, Layout.Alignment.ALIGN_CENTER, (4f + size + room) / fontLine)
        val contentHeight = bodyLayout.height + 32 + room.toInt()

        val characters = clean.sumOf { Cells.split(it).count { c -> c.isNotBlank() } }
        val width = maxOf(
            ceil(size / 2f).toInt() * 2 + blockWidth,
            if (characters < 10) ceil(contentHeight * 3f).toInt() else 0,
        )
        val height = maxOf(contentHeight, ceil(width / 3f).toInt())
        // Keep the bitmap at most MAX_HEIGHT pixels tall.
        val scale = minOf(1f, MAX_HEIGHT / height.toFloat())
        return draw(bodyLayout, blockWidth, width, height, style, scale)
    }

    /**
     * Centre [layout] in a [width]x[height] bitmap scaled by [scale], and
     * put the mark in its corner.
     */
    private fun draw(
        layout: StaticLayout,
        measuredWidth: Int,
        width: Int,
        height: Int,
        style: ImageStyle,
        scale: Float = 1f,
    ): Bitmap {
        val bitmapWidth = ceil(width * scale).toInt().coerceAtLeast(1)
        val bitmapHeight = ceil(height * scale).toInt().coerceAtLeast(1)
        val image = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.scale(scale, scale)
        val end = style.backgroundEnd
        if (end == null) {
            canvas.drawColor(style.background)
        } else {
            canvas.drawRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                Paint().apply { shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), style.background, end, Shader.TileMode.CLAMP) },
            )
        }
        canvas.save()
        canvas.translate((width - measuredWidth) / 2f, (height - layout.height) / 2f)
        layout.draw(canvas)
        canvas.restore()
        drawMark(canvas, width, height, style.foreground)
        return image
    }

    /**
     * Writes [bitmap] to the cache as a PNG named by the current time and
     * returns a content URI for it from the FileProvider at [authority].
     */
    @Throws(FileNotFoundException::class)
    fun save(context: Context, bitmap: Bitmap, authority: String): Uri {
        val dir = File(context.cacheDir, "compose").apply { mkdirs() }
        val now = System.currentTimeMillis()
        // Drop images written more than an hour ago.
        dir.listFiles()?.forEach { if (now - it.lastModified() > SHARED_FILE_TTL_MS) it.delete() }

        val out = File(dir, "qatt-$now.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, authority, out)
    }

    private const val MAX_SPAN = 456f
    private const val SHARED_FILE_TTL_MS = 60L * 60 * 1000
    private const val MAX_HEIGHT = 3000
}
