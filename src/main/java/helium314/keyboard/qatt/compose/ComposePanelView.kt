package helium314.keyboard.qatt.compose

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import helium314.keyboard.keyboard.internal.KeyboardIconsSet
import helium314.keyboard.latin.R
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.common.Colors
import helium314.keyboard.latin.settings.Settings

/**
 * The compose panel: an input field with a button strip, a candidate row, an expandable candidate
 * grid and a setup panel. Colors come from the active theme's [Colors] via [applyColors]/[setLook].
 */
class ComposePanelView(context: Context, private val fonts: ComposeFonts) : LinearLayout(context) {

    interface Listener {
        fun onBack()
        fun onSend()
        fun onSettings(anchor: View)
        /** Index into the full candidate list. */
        fun onCandidate(index: Int)
        /** The format selector was tapped. */
        fun onFormatSelector(anchor: View)
        /** Expand/collapse the candidate grid. */
        fun onMoreToggle()
        /** The field was tapped; the offset is in the original text. */
        fun onFieldTapped(offset: Int)
        /** A script chip of the setup panel was toggled. */
        fun onSetupToggle(index: Int)
        /** Setup confirmed. */
        fun onSetupConfirm()
    }

    private var listener: Listener? = null
    private val density = context.resources.displayMetrics.density
    /**
     * Truncates; example: dp(10) at density 2.625 is 26.
     */
    private fun dp(v: Int) = (v * density).toInt()

    /** Colors of the active theme. */
    private val colors: Colors get() = Settings.getValues().mColors

    private val back = iconButton(R.drawable.ic_compose_down, context.getString(R.string.compose_back)) { listener?.onBack() }
    // Second back button at the right end of the candidate row.
    private val backRight = iconButton(R.drawable.ic_compose_down, context.getString(R.string.compose_back)) { listener?.onBack() }

    private val field = FieldView(context)
    private val format = TextView(context).apply {  // format selector
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setPadding(dp(10), 0, dp(10), 0)
        maxLines = 1
        isClickable = true
        setOnClickListener { listener?.onFormatSelector(it) }
    }

    private val send = iconButton(R.drawable.ic_compose_send, context.getString(R.string.compose_send)) { listener?.onSend() }
    private var sendReady = false

    /** Settings button of the button strip. */
    private val settings = ImageButton(context, null, R.attr.suggestionWordStyle).apply {
        scaleType = ImageView.ScaleType.CENTER
        setImageDrawable(KeyboardIconsSet.getInstance().getNewDrawable("SETTINGS", context))
        contentDescription = context.getString(R.string.compose_settings)
        setOnClickListener { listener?.onSettings(it) }
    }

    /** Candidate cell: glyph on top, a label beneath. */
    class CandidateCell(context: Context) : LinearLayout(context) {
        private val glyph = TextView(context).apply { gravity = Gravity.CENTER; setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f); maxLines = 1; ellipsize = android.text.TextUtils.TruncateAt.END }
        private val label = TextView(context).apply { gravity = Gravity.CENTER; setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f); maxLines = 1; ellipsize = android.text.TextUtils.TruncateAt.END; alpha = 0.6f }

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            addView(glyph, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(label, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            isClickable = true
            // Empty cells stay INVISIBLE rather than GONE, so they keep their weight and the other
            // cells do not widen.
            visibility = INVISIBLE
        }

        /** Text colors from the theme; [set] only sets text. */
        fun applyColors(colors: Colors) {
            glyph.setTextColor(colors.get(ColorType.KEY_TEXT))
            label.setTextColor(colors.get(ColorType.KEY_TEXT))
        }

        fun set(c: Candidate?, fonts: ComposeFonts) {
            if (c == null) {
                visibility = INVISIBLE
                glyph.text = ""
                label.text = ""
                return
            }
            visibility = VISIBLE
            glyph.text = fonts.styled(c.text)
            label.text = when (c.kind) {
                Kind.PA -> "PA"
                Kind.QATT -> "QATT"
                Kind.NOM -> c.reading ?: ""
            }
        }
    }

    /** The five candidate cells of the row. */
    private val cells = List(5) { i ->
        CandidateCell(context).also { cell -> cell.setOnClickListener { listener?.onCandidate(i) } }
    }

    private val more = iconButton(R.drawable.ic_compose_more, context.getString(R.string.compose_more)) { listener?.onMoreToggle() }
    // Row of back button, candidate cells, more button and second back button.
    private val candidateRow = LinearLayout(context)

    // Expanded candidate grid.
    private val grid = GridLayout(context)
    private val gridScroll = ScrollView(context)

    /** Setup panel: script chips and a confirm button. */
    private val setupScroll = ScrollView(context)
    private val setupBox = LinearLayout(context).apply { orientation = VERTICAL }

    private val box = LinearLayout(context).apply {
        orientation = VERTICAL
        setPadding(dp(10), dp(8), dp(10), dp(8))
        addView(field, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Button strip: settings on the left, format selector and send on the right.
        val strip = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(settings, LinearLayout.LayoutParams(dp(40), dp(40)))
            // Spacer pushes the format selector and send to the right.
            addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            addView(format, LayoutParams(LayoutParams.WRAP_CONTENT, dp(38)).apply { setMargins(dp(2), 0, dp(8), 0) })
            addView(send, LinearLayout.LayoutParams(dp(44), dp(44)))
        }
        addView(strip, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(6) })
    }

    init {
        orientation = VERTICAL
        visibility = GONE
        addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(dp(8), dp(8), dp(8), dp(4))
        })
        // Candidate row: back on the left, cells in the middle, more and a second back on the right.
        candidateRow.gravity = Gravity.CENTER_VERTICAL
        candidateRow.addView(back, LinearLayout.LayoutParams(dp(40), dp(48)))
        for (cell in cells) candidateRow.addView(cell, LinearLayout.LayoutParams(0, dp(48), 1f))
        candidateRow.addView(more, LinearLayout.LayoutParams(dp(40), dp(48)))
        candidateRow.addView(backRight, LinearLayout.LayoutParams(dp(40), dp(48)).apply { setMargins(0, 0, dp(4), 0) })
        addView(candidateRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setupScroll.addView(setupBox, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setupScroll.visibility = GONE
        addView(setupScroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        gridScroll.addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        gridScroll.visibility = GONE
        addView(gridScroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        field.onTap = { shownOffset -> listener?.onFieldTapped(originalOffset(shownOffset)) }
        applyColors()
    }

    fun setListener(listener: Listener?) { this.listener = listener }

    /** Send is muted while there is nothing to send and highlighted once there is. */
    fun setSendReady(ready: Boolean) {
        // Restyles only on a change; applyColors calls styleSend directly so a theme change is
        // still applied.
        if (ready == sendReady) return
        sendReady = ready
        styleSend()
    }

    private fun styleSend() {
        val colors = colors
        send.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // Orange fill when ready, a faint text-colored fill otherwise.
            setColor(if (sendReady) 0xFFFF6600.toInt() else (colors.get(ColorType.KEY_TEXT) and 0x00FFFFFF) or 0x22000000)
            setStroke(dp(2), if (sendReady) colors.get(ColorType.TOOL_BAR_KEY) else Color.TRANSPARENT)
        }
        send.setColorFilter(if (sendReady) Color.WHITE else (colors.get(ColorType.KEY_TEXT) and 0x00FFFFFF) or 0x66000000)
        // Disabled while not ready, so taps on a muted send do nothing.
        send.isEnabled = sendReady
    }

    /** Icon button in the suggestion strip style. */
    private fun iconButton(icon: Int, description: String, onClick: () -> Unit) =
        ImageButton(context, null, R.attr.suggestionWordStyle).apply {
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(icon)
            contentDescription = description
            setOnClickListener { onClick() }
        }

    /** Applies the theme colors to the panel. */
    fun applyColors() {
        val colors = colors
        colors.setBackground(this, ColorType.STRIP_BACKGROUND)
        for (btn in listOf(back, backRight, settings, more)) {
            colors.setColor(btn, ColorType.TOOL_BAR_KEY)
            colors.setBackground(btn, ColorType.STRIP_BACKGROUND)
        }
        format.setTextColor(colors.get(ColorType.KEY_TEXT))
        styleSend()
        format.background = GradientDrawable().apply { cornerRadius = dp(16).toFloat(); setColor(colors.get(ColorType.KEY_BACKGROUND)) }
        for (cell in cells) cell.applyColors(colors)
    }

    /**
     * Counts non-whitespace characters among the first upTo characters, with upTo clamped to the
     * text. Example: significant("a b", 3) is 2.
     */
    private fun significant(s: CharSequence, upTo: Int) =
        s.take(upTo.coerceIn(0, s.length)).count { !it.isWhitespace() }

    /** The offset after [n] non-whitespace characters, plus (when [skipSpaceAfter]) past the
     *  whitespace that follows. */
    private fun placeAfter(s: String, n: Int, skipSpaceAfter: Boolean): Int {
        var p = if (n > 0) {
            var count = 0
            var place = s.length
            for ((i, c) in s.withIndex()) if (!c.isWhitespace() && ++count == n) { place = i + 1; break }
            place
        } else 0
        if (skipSpaceAfter) while (p < s.length && s[p].isWhitespace()) p++
        return p
    }

    // Text given to setContent and the text actually shown in the field.
    private var originalText = ""
    private var shownText = ""

    /**
     * Maps an offset in the original text to the shown text by counting the non-whitespace
     * characters before it, so a reflow that only moves whitespace keeps the caret beside the same
     * character. When the cursor follows whitespace, the mapped place also skips the shown
     * whitespace. Example: original "ab cd", cursor 3 gives 2 characters plus the skip; shown
     * "ab\ncd" gives 2, then past '\n' to 3.
     */
    private fun shownOffset(cursor: Int): Int {
        if (shownText == originalText) return cursor
        if (cursor >= originalText.length) return shownText.length
        return placeAfter(shownText, significant(originalText, cursor), cursor > 0 && originalText[cursor - 1].isWhitespace())
    }

    /** The field's lines as laid out, or null when there is no layout or the field does not show
     *  the original text. */
    fun fieldLines(): List<String>? {
        val l = field.layout ?: return null
        val t = field.text.toString()
        // Shown lines are only meaningful when they are the original text; in rendered image mode
        // the offsets would not match.
        if (t != originalText) return null
        // Line ends include the newline, so it is trimmed from each line.
        return (0 until l.lineCount).map { t.substring(l.getLineStart(it), l.getLineEnd(it)).trimEnd('\n') }
    }

    /** Maps an offset in the shown text back to the original text. */
    private fun originalOffset(shown: Int): Int {
        if (shownText == originalText) return shown
        if (shown >= shownText.length) return originalText.length
        return placeAfter(originalText, significant(shownText, shown), shown > 0 && shownText[shown - 1].isWhitespace())
    }

    fun setContent(text: String, composingStart: Int, cursor: Int, image: Boolean, square: Boolean) {
        // The rendered image keeps the text's trailing newlines below it.
        val trailing = text.takeLastWhile { it == '\n' || it == ' ' }
        val newlines = trailing.count { it == '\n' }
        val shown = when {
            image && square -> ImageRenderer.lines(text, square).joinToString("\n") + "\n".repeat(newlines)
            else -> text
        }
        // Both texts must be stored before shownOffset runs, because the mapping reads them.
        originalText = text
        shownText = shown
        val styled = fonts.styled(shown)
        val shownCursor = shownOffset(cursor)
        // Underline the composing part.
        if (cursor > composingStart) {
            val shownComposingStart = shownOffset(composingStart).coerceAtMost(shownCursor)
            if (shownComposingStart < shownCursor) styled.setSpan(UnderlineSpan(), shownComposingStart, shownCursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        field.gravity = if (image) Gravity.CENTER else (Gravity.START or Gravity.CENTER_VERTICAL)
        field.setStyledText(styled, shownCursor)
    }

    /** Look of the field and its frame; the frame's stroke and the candidate row follow selection. */
    fun setLook(image: Boolean, style: ImageStyle, selected: Boolean) {
        val colors = colors
        field.setLook(colors, image, style, selected)
        box.background = GradientDrawable().apply {
            cornerRadius = dp(22).toFloat()
            // `and` and `or` are left-associative infix calls, so this is (color and 0x00FFFFFF)
            // or alpha 0x99, about 60%. Literals above 0x7FFFFFFF are Long in Kotlin, hence
            // toInt().
            setColor(colors.get(ColorType.KEY_BACKGROUND) and 0x00FFFFFF or 0x99000000.toInt())
            setStroke(dp(if (selected) 2 else 1),
                if (selected) colors.get(ColorType.TOOL_BAR_KEY) else (0x00FFFFFF and colors.get(ColorType.KEY_HINT_TEXT)) or 0x66000000)
        }
        // A deselected panel hides the candidate row and closes the grid.
        candidateRow.visibility = if (selected) View.VISIBLE else View.GONE
        if (!selected) hideGrid()
    }

    /** Format selector label with a dropdown mark. */
    fun setFormatLabel(label: String) {
        format.text = "$label ▾"
    }

    fun setStatus(text: String?) {
        // Hint of the empty field; null restores the default hint.
        field.hint = text ?: context.getString(R.string.compose_hint)
    }

    fun setCandidates(list: List<Candidate>) {
        // Cells beyond the list's length are cleared; list entries beyond the fifth are not shown
        // in the row.
        cells.forEachIndexed { i, cell -> cell.set(list.getOrNull(i), fonts) }
    }

    /** The more button: invisible when unavailable, its icon shows whether the grid is open. */
    fun setMore(available: Boolean, open: Boolean) {
        // INVISIBLE keeps the 40dp slot, so the cells keep their width.
        more.visibility = if (available) View.VISIBLE else View.INVISIBLE
        more.setImageResource(if (open) R.drawable.ic_compose_less else R.drawable.ic_compose_more)
        more.contentDescription = context.getString(if (open) R.string.compose_less else R.string.compose_more)
        colors.setColor(more, ColorType.TOOL_BAR_KEY)
    }

    /** Shows the candidate grid: 3 to 8 columns depending on the width, 56dp per cell, scrolling
     *  for more. */
    fun showGrid(list: List<Candidate>, firstIndex: Int, height: Int) {
        grid.removeAllViews()
        // Before the first layout the width is 0, so the screen width is used instead.
        val w = width.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        // One column per 72dp, clamped to 3..8. Example: 1080px at density 2.75 gives dp(72) =
        // 198, so 5 columns, each 216px wide.
        grid.columnCount = (w / dp(72)).coerceIn(3, 8)
        val cellW = w / grid.columnCount
        list.forEachIndexed { i, c ->
            grid.addView(CandidateCell(context).apply {
                // New cells need colors first, because set only sets text.
                applyColors(colors)
                set(c, fonts)
                // Grid entries start at firstIndex in the full list, so the reported index is
                // offset to match onCandidate.
                setOnClickListener { listener?.onCandidate(firstIndex + i) }
            }, GridLayout.LayoutParams().apply {
                width = cellW
                this.height = dp(56)
            })
        }
        // The grid is at least 120dp tall.
        gridScroll.layoutParams = gridScroll.layoutParams.apply { this.height = height.coerceAtLeast(dp(120)) }
        gridScroll.scrollTo(0, 0)
        gridScroll.visibility = View.VISIBLE
    }

    /** Shows the setup panel: one chip per script and a confirm button. */
    fun showSetup(scripts: BooleanArray, height: Int) {
        hideGrid()
        candidateRow.visibility = View.GONE
        setupBox.removeAllViews()
        setupBox.gravity = Gravity.CENTER_HORIZONTAL
        val inkColor = colors.get(ColorType.KEY_TEXT)
        val alertColor = colors.get(ColorType.TOOL_BAR_KEY)
        fun pad(v: View, horizontal: Int, vertical: Int) = v.setPadding(dp(horizontal), dp(vertical), dp(horizontal), dp(vertical))
        setupBox.addView(TextView(context).apply {
            text = context.getString(R.string.compose_setup_title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setTextColor(inkColor)
            gravity = Gravity.CENTER
            pad(this, 16, 14)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setupBox.addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            listOf("PA", "QATT", "喃").forEachIndexed { i, name ->
                val on = scripts[i]
                addView(TextView(context).apply {
                    text = (if (on) "✓ " else "") + name
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                    setTextColor(inkColor)
                    gravity = Gravity.CENTER
                    pad(this, 20, 10)
                    background = GradientDrawable().apply {
                        cornerRadius = dp(24).toFloat()
                        setColor(if (on) (alertColor and 0x00FFFFFF) or 0x55000000 else Color.TRANSPARENT)
                        setStroke(dp(1), (inkColor and 0x00FFFFFF) or if (on) 0xAA000000.toInt() else 0x55000000)
                    }
                    setOnClickListener { listener?.onSetupToggle(i) }
                }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(6), dp(4), dp(6), dp(4)) })
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Confirm is enabled once at least one script is chosen.
        val enabled = scripts.any { it }
        setupBox.addView(TextView(context).apply {
            text = context.getString(R.string.compose_setup_ok)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            gravity = Gravity.CENTER
            setTextColor(if (enabled) 0xFF1B1B1B.toInt() else inkColor)
            alpha = if (enabled) 1f else 0.35f
            pad(this, 36, 11)
            background = GradientDrawable().apply {
                cornerRadius = dp(26).toFloat()
                setColor(if (enabled) alertColor else Color.TRANSPARENT)
                setStroke(dp(1), (inkColor and 0x00FFFFFF) or 0x55000000)
            }
            // A disabled confirm gets no click listener, so taps on it do nothing.
            if (enabled) setOnClickListener { listener?.onSetupConfirm() }
        }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(16), dp(22), dp(16), dp(8)) })
        // The setup panel is at least 220dp tall.
        setupScroll.layoutParams = setupScroll.layoutParams.apply { this.height = height.coerceAtLeast(dp(220)) }
        setupScroll.visibility = View.VISIBLE
    }

    fun hideSetup() {
        // Clears its views only when it was shown.
        if (setupScroll.visibility == View.VISIBLE) {
            setupScroll.visibility = View.GONE
            setupBox.removeAllViews()
        }
    }

    fun hideGrid() {
        gridScroll.visibility = View.GONE
        grid.removeAllViews()
    }

    /**
     * The input field: a TextView that draws its own caret and reports taps as text offsets.
     */
    class FieldView(context: android.content.Context) : TextView(context) {

        init {
            val density = context.resources.displayMetrics.density
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            minHeight = (52 * density).toInt()
            maxLines = 3   // longer text scrolls to the caret
            setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            isClickable = true
            hint = context.getString(R.string.compose_hint)
            typeface = android.graphics.Typeface.DEFAULT
        }

        /** Called with the tapped text offset when the field is tapped. */
        var onTap: ((Int) -> Unit)? = null

        fun setStyledText(text: CharSequence, cursor: Int) {
            setText(text)
            caret = cursor.coerceIn(0, text.length)
            // The caret is shown at once after every update instead of waiting for the blink
            // phase.
            caretOn = true
            // Posted because the layout for the new text may not exist until the next pass.
            post { scrollToCaret() }
        }

        override fun onTouchEvent(event: android.view.MotionEvent): Boolean {
            // The tap is handled on UP; DOWN is consumed so that the UP arrives.
            if (event.actionMasked == android.view.MotionEvent.ACTION_UP && onTap != null) {
                performClick()
                // Without a layout or text, the offset is 0.
                onTap?.invoke(if (layout != null && text.isNotEmpty()) getOffsetForPosition(event.x, event.y) else 0)
                return true
            }
            // Returning true for DOWN keeps the following events coming to this view.
            return super.onTouchEvent(event) || event.actionMasked == android.view.MotionEvent.ACTION_DOWN
        }

        /**
         * Always reports the click as handled.
         */
        override fun performClick(): Boolean { super.performClick(); return true }

        private fun scrollToCaret() {
            val l = layout ?: return
            val visible = height - paddingTop - paddingBottom
            val caretBottom = l.getLineBottom(l.getLineForOffset(caret.coerceAtMost(text.length)))
            // Scrolls so the caret line's bottom sits at the bottom of the visible area. Example:
            // 200px visible and a caret bottom at 300 give scrollY 100; text that fits gives 0.
            scrollTo(0, (caretBottom - visible).coerceAtLeast(0))
        }

        /** Whether the caret blinks; only the selected field blinks. */
        var blinking = true
        private val blink = object : Runnable {
            override fun run() {
                // Stops the loop, which is restarted by setLook or onAttachedToWindow.
                if (!blinking || !isAttachedToWindow) return
                caretOn = !caretOn
                invalidate()
                // Toggles every 530ms.
                postDelayed(this, 530)
            }
        }
        private var caret = 0
        var caretOn = true
        private var caretColor = Color.BLACK
        private val caretPaint = Paint()

        fun setLook(colors: Colors, image: Boolean, style: ImageStyle, selected: Boolean) {
            val d = resources.displayMetrics.density
            background = GradientDrawable().apply {
                cornerRadius = 12 * d
                // Gradient only in image mode and when the style has an end color.
                val end = style.backgroundEnd
                if (image && end != null) {
                    orientation = android.graphics.drawable.GradientDrawable.Orientation.TL_BR
                    setColors(intArrayOf(style.background, end))
                } else setColor(if (image) style.background else Color.TRANSPARENT)
            }
            val fg = if (image) style.foreground else colors.get(ColorType.KEY_TEXT)
            setTextColor(fg)
            setHintTextColor(fg and 0x00FFFFFF or 0x66000000)
            caretColor = fg
            blinking = selected
            caretOn = true
            // Removing first keeps a single runnable queued; two would blink twice as fast.
            removeCallbacks(blink)
            if (blinking) postDelayed(blink, 530)   // only the selected field blinks
            invalidate()
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Restart blinking without queuing the runnable twice.
            removeCallbacks(blink)
            if (blinking) postDelayed(blink, 530)
        }

        override fun onDetachedFromWindow() {
            // Stop blinking while detached.
            removeCallbacks(blink)
            super.onDetachedFromWindow()
        }

        override fun onDraw(canvas: android.graphics.Canvas) {
            super.onDraw(canvas)
            if (!caretOn) return
            val d = resources.displayMetrics.density
            val l = layout
            val r = Rect()
            // Empty text: the caret is one line high at the top padding, centered when the gravity
            // is horizontally centered, otherwise at the left padding.
            val (cx, top, bottom) = if (l == null || text.isEmpty()) {
                val x = if ((gravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) width / 2f else paddingLeft.toFloat()
                Triple(x, paddingTop, paddingTop + lineHeight)
            } else {
                val pos = caret.coerceAtMost(text.length)
                getLineBounds(l.getLineForOffset(pos), r)
                // Line bounds give the vertical extent, the primary horizontal the x position.
                Triple(paddingLeft + l.getPrimaryHorizontal(pos), r.top, r.bottom)
            }
            // Without blinking the caret stays on but is drawn at alpha 0x66.
            caretPaint.color = if (blinking) caretColor else (caretColor and 0x00FFFFFF) or 0x66000000
            // The caret is 2dp wide.
            canvas.drawRect(cx, top.toFloat(), cx + 2 * d, bottom.toFloat(), caretPaint)
        }
    }
}
