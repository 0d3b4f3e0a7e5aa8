/*
 * Draws bars of the given width that lean at 45 degrees, cycling through colors, clipped to the
 * bounds.
 */
package helium314.keyboard.qatt.compose

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

// Diagonal colour bars.
class StripesDrawable(

    private val colors: List<Int>,

    private val width: Float,

) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()



    override fun draw(canvas: Canvas) {

        val b = bounds

        val h = b.height().toFloat()

        canvas.save()

        canvas.clipRect(b)

        // Starting one height left of the bounds makes the first bar reach b.left at the top edge;
        // for bounds 20 high, x starts at left minus 20.
        var x = b.left - h

        var i = 0

        // Each bar starts width after the last, so the bars tile edge to edge until x passes the
        // right edge.
        while (x < b.right) {

            paint.color = colors[i % colors.size]

            path.reset()

            path.moveTo(x, b.bottom.toFloat())

            path.lineTo(x + h, b.top.toFloat())

            path.lineTo(x + h + width, b.top.toFloat())

            path.lineTo(x + width, b.bottom.toFloat())

            path.close()

            canvas.drawPath(path, paint)

            x += width

            i++

        }

        canvas.restore()

    }



    override fun setAlpha(alpha: Int) { paint.alpha = alpha }



    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }



    /**
     * getOpacity is deprecated and reports OPAQUE regardless of alpha.
     */
    @Suppress("DEPRECATION")

    override fun getOpacity(): Int = PixelFormat.OPAQUE

}
