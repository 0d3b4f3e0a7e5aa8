/*
 * Builds and runs a radial popup in which a key's text popup symbols are drawn as circular chips
 * around the key, and the symbol is picked by the drag direction from the touch-down point. create
 * checks that every label fits, picks an anchor symbol, adds a missing one-character hint, and
 * asks SymbolDialLayout for chip positions. It returns null when the dial can't be built. Once
 * shown, down, move and up events share originX, originY, pointerId and selection: down records
 * the origin, move updates the highlighted chip, and up sends the chosen symbol to the listener.
 */
package helium314.keyboard.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import helium314.keyboard.keyboard.internal.PopupKeySpec;
import helium314.keyboard.latin.common.ColorType;
import helium314.keyboard.latin.common.Colors;
import helium314.keyboard.latin.settings.Settings;

import java.util.Arrays;
import java.util.Locale;

/**
 * Popup that shows a key's popup symbols as round chips placed by {@link SymbolDialLayout}
 * around the key. Moving the pointer from where it went down selects a chip; releasing
 * it types the selection.
 */
final class SymbolDialView extends View implements PopupKeysPanel {
    private final MainKeyboardView keyboard;
    private final PopupKeySpec[] symbols;
    private final SymbolDialLayout layout;
    private final KeyboardActionListener listener;
    private final Paint paint;
    private final float chipRadius;
    /**
     * Minimum drag distance from the origin, passed to layout.choice; smaller moves select
     * nothing.
     */
    private final float deadZone;
    private int originX;
    private int originY;
    private int pointerId;
    /**
     * Index into symbols and into layout.x/y, or -1 when no chip is selected.
     */
    private int selection = -1;

    private SymbolDialView(final MainKeyboardView keyboard, final PopupKeySpec[] symbols, final SymbolDialLayout layout,
            final Paint paint, final float chipRadius, final KeyboardActionListener listener) {
        super(keyboard.getContext());
        this.keyboard = keyboard;
        this.symbols = symbols;
        this.layout = layout;
        this.listener = listener;
        this.paint = paint;
        this.chipRadius = chipRadius;
        deadZone = PointerTracker.symbolFlickThreshold();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    static SymbolDialView create(final MainKeyboardView keyboard, final Key key, final ViewGroup container,
            final Paint paint, final KeyboardActionListener listener) {
        var symbols = key.getPopupKeys();
        final var keyboardSpec = keyboard.getKeyboard();
        final float keyEdge = Math.min(keyboardSpec.mMostCommonKeyWidth, keyboardSpec.mMostCommonKeyHeight);
        // Example: keys of 100 by 120 px give keyEdge 100, a chip radius of 54 and a text size of
        // 67.5, so each label may be at most 91.8 px wide.
        final float chipRadius = keyEdge * .54f;
        paint.setTextSize(chipRadius * 1.25f);
        // Only text labels that fit inside a chip can be shown on the dial.
        for (final PopupKeySpec symbol : symbols) {
            if (symbol.mLabel == null || symbol.mIconName != null) return null;
            if (paint.measureText(symbol.mLabel) > chipRadius * 1.7f) return null;
        }
        // The hint label, or else the first digit, anchors the dial.
        final String digitLabel = Settings.getValues().mShowsHints ? key.getHintLabel() : null;
        var center = (PopupKeySpec) null;
        for (final var symbol : symbols) {
            // A match on the hint label wins outright. Otherwise the first label starting with a
            // digit is kept as the anchor.
            if (symbol.mLabel.equals(digitLabel)) {
                center = symbol;
                break;
            }
            if (center == null && Character.isDigit(symbol.mLabel.codePointAt(0))) center = symbol;
        }
        if (digitLabel != null && digitLabel.codePointCount(0, digitLabel.length()) == 1
                && (center == null || !digitLabel.equals(center.mLabel))) {
            // A single-character hint missing from the popup keys is added as a literal
            final var literal = digitLabel.replace("\\", "\\\\").replace("|", "\\|");
            center = new PopupKeySpec(literal, false, Locale.ROOT);
            symbols = Arrays.copyOf(symbols, symbols.length + 1);
            symbols[symbols.length - 1] = center;
        }
        // Letters and other symbols are grouped separately; the size of the
        // anchor's group is passed on to the layout.
        final var isAlpha = new boolean[symbols.length];
        var centerIndex = -1;
        for (var i = 0; i < symbols.length; i++) {
            isAlpha[i] = Character.isLetter(symbols[i].mLabel.codePointAt(0));
            // Compared by reference, so this finds the anchor even when it was just appended.
            if (symbols[i] == center) centerIndex = i;
        }
        // Counts the symbols in the anchor's group, letters or non-letters, including the anchor
        // itself. It stays 0 when there is no anchor.
        var innerSize = 0;
        if (centerIndex >= 0) {
            for (final boolean alpha : isAlpha) {
                if (alpha == isAlpha[centerIndex]) innerSize++;
            }
        }
        final var keyboardOrigin = new int[2];
        final var containerOrigin = new int[2];
        keyboard.getLocationInWindow(keyboardOrigin);
        container.getLocationInWindow(containerOrigin);
        // The key centre is converted from keyboard coordinates to container coordinates through
        // both window origins. Example: keyboard at y 800, container at y 0, top padding 4, key at
        // y 120 with height 60 gives centerY 954.
        final float centerX = keyboardOrigin[0] - containerOrigin[0]
            + keyboard.getPaddingLeft() + key.getX() + key.getWidth() / 2f;
        final float centerY = keyboardOrigin[1] - containerOrigin[1]
            + keyboard.getPaddingTop() + key.getY() + key.getHeight() / 2f;
        final var spec = SymbolDialLayout.fit(
            symbols.length, centerX, centerY, container.getWidth(), container.getHeight(), keyEdge, innerSize);
        // No layout fits inside the container, so the caller gets null and the dial isn't used.
        if (spec == null) return null;
        // Symbols are reordered to match the positions chosen by the layout.
        final var order = spec.groupedOrder(isAlpha, centerIndex);
        final var ordered = new PopupKeySpec[symbols.length];
        // order[i] is the index in symbols of the symbol that goes at layout position i. This
        // keeps symbols[i] paired with layout.x[i] and layout.y[i].
        for (var i = 0; i < order.length; i++) ordered[i] = symbols[order[i]];
        // Text is sized again from the radius the layout chose, which can differ from the first
        // estimate.
        paint.setTextSize(spec.chipRadius * 1.25f);
        return new SymbolDialView(keyboard, ordered, spec, paint, spec.chipRadius, listener);
    }

    @Override
    public View getContainerView() {
        return this;
    }

    @Override
    public void showInParent(final ViewGroup container) {
        container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Colors colors = Settings.getValues().mColors;
        // Shifts the baseline so each label is centred vertically on its chip.
        final float lineOffset = -(paint.ascent() + paint.descent()) / 2f;
        for (var i = 0; i < symbols.length; i++) {
            final boolean selected = i == selection;
            paint.setColor(colors.get(selected ? ColorType.ACTION_KEY_BACKGROUND : ColorType.POPUP_KEYS_BACKGROUND));
            canvas.drawCircle(layout.x[i], layout.y[i], chipRadius, paint);
            paint.setColor(colors.get(selected ? ColorType.ACTION_KEY_ICON : ColorType.POPUP_KEY_TEXT));
            canvas.drawText(symbols[i].mLabel, layout.x[i], layout.y[i] + lineOffset, paint);
        }
    }

    @Override
    public int translateX(final int x) {
        return x;
    }

    @Override
    public int translateY(final int y) {
        return y;
    }

    @Override
    public void onDownEvent(final int x, final int y, final int pointerId, final long eventTime) {
        originX = x;
        originY = y;
        this.pointerId = pointerId;
    }

    @Override
    public void onMoveEvent(final int x, final int y, final int pointerId, final long eventTime) {
        // Events from other pointers are ignored, so only the finger that opened the dial can
        // choose a symbol.
        if (pointerId != this.pointerId) return;
        // Only the offset from the down point matters, not the absolute position.
        final int chosen = layout.choice(x - originX, y - originY, deadZone);
        // A redraw is requested only when the highlighted chip changes.
        if (selection == chosen) return;
        selection = chosen;
        invalidate();
    }

    @Override
    public void onUpEvent(final int x, final int y, final int pointerId, final long eventTime) {
        if (pointerId != this.pointerId) return;
        // The release position is applied first, so a quick flick without move events still
        // selects a chip.
        onMoveEvent(x, y, pointerId, eventTime);
        if (selection < 0) return;
        final PopupKeySpec symbol = symbols[selection];
        // The code decides the input: this code sends mOutputText as text, -10008 sends nothing,
        // and any other code goes to onCodeInput.
        if (symbol.mCode == -902) {
            listener.onTextInput(symbol.mOutputText);
        } else if (symbol.mCode != -10008) {
            listener.onCodeInput(symbol.mCode, -1, -1, false);
        }
    }

    @Override
    public void dismissPopupKeysPanel() {
        // Keeps the keyboard from being notified when the dial isn't attached to a container.
        if (isShowingInParent()) keyboard.onDismissPopupKeysPanel();
    }
}
