/*
 * Lays a Keyboard's keys out into their bounds, draws them in the theme colours and turns touches
 * into codes for the listener. Setting a keyboard or a size change recomputes the bounds, and
 * touches find keys only through those bounds, so nothing can be hit until layout has run at a
 * non-zero size. The pressed key is shared state: a touch down sets it, drawing highlights it, the
 * repeat runnable reads it, and release clears it.
 */
package helium314.keyboard.keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings

/**
 * Draws a [Keyboard]'s keys and reports taps to its [KeyboardActionListener]: a key is typed when
 * it is released; delete is typed when pressed and repeats while held.
 */
class MainKeyboardView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var listener: KeyboardActionListener? = null
    private var pressed: Keyboard.Key? = null
    /**
     * Each run sends the held key's code as a repeat and posts itself again 50 ms later; the chain
     * stops once release removes it or pressed is null.
     */
    private val repeat = object : Runnable {
        override fun run() {
            val key = pressed ?: return
            listener?.onCodeInput(key.code, true)
            postDelayed(this, REPEAT_INTERVAL_MS)
        }
    }

    /**
     * Setting a keyboard lays it out at once, so a new keyboard gets bounds for the current size
     * without waiting for a size change.
     */
    var keyboard: Keyboard? = null
        set(value) {
            field = value
            layoutKeys()
            invalidate()
        }

    fun setKeyboardActionListener(listener: KeyboardActionListener) { this.listener = listener }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a keyboard the height assumes four rows, for example 4 × 56 dp at density 2
        // gives 448 px.
        val rows = keyboard?.rows?.size ?: 4
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (rows * ROW_HEIGHT_DP * density).toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = layoutKeys()

    /** Rows are centred; a key of width 1 is a tenth of the view's width. */
    private fun layoutKeys() {
        val rows = keyboard?.rows ?: return
        // Before the first layout pass the size is zero; layout then waits for onSizeChanged.
        if (width == 0 || height == 0) return
        val unit = width / 10f
        val rowHeight = height.toFloat() / rows.size
        rows.forEachIndexed { r, row ->
            var x = (width - row.sumOf { it.width.toDouble() }.toFloat() * unit) / 2
            for (key in row) {
                key.bounds.set(x, r * rowHeight, x + key.width * unit, (r + 1) * rowHeight)
                x += key.width * unit
            }
        }
    }

    private fun keyAt(x: Float, y: Float) = keyboard?.rows?.flatten()?.firstOrNull { it.bounds.contains(x, y) }

    override fun onDraw(canvas: Canvas) {
        val keys = keyboard?.rows?.flatten() ?: return
        val colors = Settings.getValues().mColors
        canvas.drawColor(colors.get(ColorType.MAIN_BACKGROUND))
        val gap = 3 * density
        for (key in keys) {
            // The held key is drawn in the hint text colour to show the press.
            paint.color = colors.get(if (key === pressed) ColorType.KEY_HINT_TEXT else ColorType.KEY_BACKGROUND)
            val b = key.bounds
            canvas.drawRoundRect(b.left + gap, b.top + gap, b.right - gap, b.bottom - gap, 2 * gap, 2 * gap, paint)
            paint.color = colors.get(ColorType.KEY_TEXT)
            // Labels longer than two characters, such as the language name on space, get the
            // smaller size.
            paint.textSize = (if (key.label.length > 2) 14 else 22) * density
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically in
            // the key.
            canvas.drawText(key.label, b.centerX(), b.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val key = keyAt(event.x, event.y) ?: return true
                pressed = key
                if (key.code == Keyboard.CODE_DELETE) {
                    listener?.onCodeInput(key.code, false)
                    postDelayed(repeat, REPEAT_START_MS)
                }
            }
            MotionEvent.ACTION_UP -> {
                val key = pressed
                // Release comes first so the repeat stops; delete is not sent again on release,
                // since it was sent on touch down.
                release()
                if (key != null && key.code != Keyboard.CODE_DELETE) listener?.onCodeInput(key.code, false)
            }
            // A cancelled touch drops the press without typing anything.
            MotionEvent.ACTION_CANCEL -> release()
        }
        invalidate()
        return true
    }

    private fun release() {
        removeCallbacks(repeat)
        pressed = null
    }

    companion object {
        private const val ROW_HEIGHT_DP = 56
        private const val REPEAT_START_MS = 400L
        private const val REPEAT_INTERVAL_MS = 50L
    }
}
