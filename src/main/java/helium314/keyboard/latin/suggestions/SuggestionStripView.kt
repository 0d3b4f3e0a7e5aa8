/*
 * Shows one image button for each pinned toolbar key, rebuilt from scratch by setPinnedKeys, and
 * forwards clicks to the listener. The listener is read at click time, so it may be set before or
 * after the keys.
 */
package helium314.keyboard.latin.suggestions

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import helium314.keyboard.keyboard.internal.KeyboardIconsSet
import helium314.keyboard.latin.R
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.ToolbarKey

/** The strip above the keyboard; it shows the pinned toolbar keys. */
class SuggestionStripView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface Listener {
        fun onToolbarKeyClicked(key: ToolbarKey)
    }

    private val density = resources.displayMetrics.density
    private var listener: Listener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = (40 * density).toInt()
    }

    fun setListener(listener: Listener) { this.listener = listener }

    fun setPinnedKeys(keys: List<ToolbarKey>) {
        val colors = Settings.getValues().mColors
        colors.setBackground(this, ColorType.STRIP_BACKGROUND)
        // Old buttons go first, so a second call replaces the keys instead of adding to them.
        removeAllViews()
        for (key in keys) addView(ImageButton(context, null, R.attr.suggestionWordStyle).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // A key name with no icon gives a null drawable and leaves the button blank.
            setImageDrawable(KeyboardIconsSet.getInstance().getNewDrawable(key.name, context))
            tag = key
            contentDescription = key.name.lowercase()
            colors.setBackground(this, ColorType.STRIP_BACKGROUND)
            // A click before any listener is set does nothing.
            setOnClickListener { listener?.onToolbarKeyClicked(key) }
        }, LayoutParams((48 * density).toInt(), (40 * density).toInt()))
    }
}
