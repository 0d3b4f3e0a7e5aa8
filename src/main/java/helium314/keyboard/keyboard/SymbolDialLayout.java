/*
 * Finds chip positions on a circle around a touch point that stay inside the given bounds, with
 * one slot pinned straight up, and turns drag offsets back into chip indexes. fit builds the
 * layout. choice reads the stored start and step, and groupedOrder places entries around the
 * stored topSlot.
 */
package helium314.keyboard.keyboard;

/** Places chips on a circle around a touch point; if no balanced dial fits, falls back to an open
 * arc (only when there is no pinned group). */
final class SymbolDialLayout {
    /**
     * The radius stays at 1.5 pitches while chips shrink from 54% to 26% of the pitch, so a larger
     * chip on a narrower sweep is preferred; null means nothing fits.
     */
    static SymbolDialLayout fit(int count, float cx, float cy, int width, int height, float keyPitch,
                                int rowSize) {
        if (count <= 0 || keyPitch <= 0f) return null;
        final boolean pinnedLongPress = rowSize > 0;
        final float radius = keyPitch * 1.5f;

        for (int chipPercent = 54; chipPercent >= 26; chipPercent -= 4) {
            final float chip = keyPitch * chipPercent / 100f;
            for (int sweep : new int[]{90, 135, 180}) {
                SymbolDialLayout bestAtRadius = null;
                for (int ci = 0; ci < count; ci++) {
                    // Try top slots alternating outward from the middle; the step is capped at 60°,
                    // by the sweep limit for the longer side and by a full circle.
                    final int center = (count - 1) / 2;
                    // For count 5, ci 0 to 4 gives slots 2, 3, 1, 4, 0.
                    final int slot = center + (ci % 2 == 0 ? -ci : ci + 1) / 2;
                    final int offset = Math.max(slot, count - 1 - slot);
                    // Example: count 5, sweep 90 and slot 2 give step min(60, 45, 72) = 45,
                    // putting chips at -180, -135, -90, -45 and 0 degrees, with slot 2 at -90.
                    double step = Math.min(60d, (double) sweep / Math.max(1, offset));
                    step = Math.min(step, 360d / count);

                    if (step < 15d) continue;
                    // Half the chord between neighbours must exceed the chip radius by 5%, so
                    // adjacent chips don't overlap.
                    if (count > 1 && !hasClearance(radius, chip, step)) continue;

                    // A closed ring makes choice wrap around instead of treating the ends as
                    // edges.
                    final boolean full = Math.abs(count * step - 360d) < 0.001d;
                    final SymbolDialLayout layout = new SymbolDialLayout(count, cx, cy, radius, chip,
                            -90d - slot * step, step, full, slot);
                    if (!layout.fits(width, height)) continue;
                    // The first fitting layout is kept so the pinned-group check can reject slots
                    // without losing this sweep's fallback.
                    if (bestAtRadius == null) bestAtRadius = layout;
                    // With a pinned group, prefer a top slot that keeps the group on one side.
                    if (rowSize > 1 && slot >= rowSize && count - slot > rowSize) continue;
                    return layout;
                }
                if (bestAtRadius != null) return bestAtRadius;
            }
        }

        if (!pinnedLongPress) {
            for (int sweep : new int[]{180, 150, 135, 120, 105, 90}) {
                final double step = (double) sweep / Math.max(1, count - 1);
                // Takes the largest chip meeting the same clearance, capped at 54% of the pitch;
                // count 8 at 180 degrees gives a step of 25.7 and a chip of about 0.32 pitch.
                float chip = (float) Math.min(keyPitch * 0.54d,
                        radius * Math.sin(Math.toRadians(step / 2d)) / 1.05d);
                if (chip < keyPitch * 0.24d) continue;
                for (int start = -90; start < 270; start += 15) {
                    final SymbolDialLayout layout = new SymbolDialLayout(count, cx, cy, radius, chip,
                            start, step, false, 0);
                    if (layout.fits(width, height)) return layout;
                }
            }
        }

        return null;
    }

    private static boolean hasClearance(float radius, float chip, double step) {
        final double gap = radius * Math.sin(Math.toRadians(step / 2d)) - chip * 1.05d;
        return gap >= 0d;
    }

    /** Returns a slot order that keeps the anchor's group contiguous, with the anchor itself in the
     * top slot. Without an anchor, the flagged entries form the group starting at slot 0. */
    int[] groupedOrder(boolean[] weakGroup, int homeIndex) {
        final boolean primaryIsWeak = homeIndex < 0 || weakGroup[homeIndex];
        int primary = 0;
        for (boolean weak : weakGroup) if (weak == primaryIsWeak) primary++;

        // anchor is the primary block's first slot, chosen between bounds that keep topSlot inside
        // the block and the block inside the array. Example: 6 entries, topSlot 2 and primary 2
        // give lo 1 and hi 2; since 1 <= 2, slot 1 is picked.
        int anchor = 0;
        if (homeIndex >= 0) {
            final int lo = Math.max(0, topSlot - primary + 1);
            final int hi = Math.min(topSlot, weakGroup.length - primary);
            anchor = lo <= weakGroup.length - primary - hi ? lo : hi;
        }

        final int[] result = new int[weakGroup.length];
        int primaryAt = anchor;
        int secondaryAt = 0;
        for (int i = 0; i < weakGroup.length; i++) {
            if (i == homeIndex) {
                result[topSlot] = i;
                continue;
            }
            if (weakGroup[i] == primaryIsWeak) {
                // topSlot is reserved for the anchor entry itself.
                if (homeIndex >= 0 && primaryAt == topSlot) primaryAt++;
                result[primaryAt++] = i;
                continue;
            }
            // Secondary entries fill from slot 0, jumping over the primary block.
            if (secondaryAt == anchor) secondaryAt += primary;
            result[secondaryAt++] = i;
        }
        return result;
    }

    final float[] x, y;
    final float radius;
    final float chipRadius;
    final int topSlot;
    private final double start, step;
    private final boolean full;

    private SymbolDialLayout(int count, float cx, float cy, float radius, float chip, double start,
                             double step, boolean full, int topSlot) {
        x = new float[count];
        y = new float[count];
        this.radius = radius;
        chipRadius = chip;
        this.start = start;
        this.topSlot = topSlot;
        this.step = step;
        this.full = full;
        for (int i = 0; i < count; i++) {
            final double a = Math.toRadians(start + i * step);
            x[i] = cx + (float) Math.cos(a) * radius;
            y[i] = cy + (float) Math.sin(a) * radius;
        }
    }

    /**
     * Takes the offset from the centre; -1 means inside the dead zone or too far past an open
     * arc's end.
     */
    int choice(float fromX, float fromY, float deadZone) {
        if (Math.hypot(fromX, fromY) <= deadZone) return -1;
        final double angle = ((Math.toDegrees(Math.atan2(fromY, fromX)) - start) * Math.signum(step)
                % 360d + 360d) % 360d;
        final double size = Math.abs(step);
        if (full) {
            // Angles near 360 wrap: with 6 chips at 60 degrees, 350 rounds to 6, which becomes 0.
            return (int) Math.round(angle / size) % x.length;
        }
        final double end = (x.length - 1) * size;
        if (angle <= end) return (int) Math.round(angle / size);
        final double high = 360d - angle;
        final double low = angle - end;
        // high and low are the distances past the first and the last chip. Example: 5 chips at 45
        // degrees end at 180; 200 gives low 20, within 22.5, so chip 4, while 240 returns -1.
        if (Math.min(high, low) > Math.min(size / 2d, 90d)) return -1;
        return high < low ? 0 : x.length - 1;
    }

    /**
     * Each centre must stay chipRadius from every edge, which keeps the whole chip inside the
     * bounds.
     */
    private boolean fits(int width, int height) {
        for (int i = 0; i < x.length; i++) {
            if (x[i] < chipRadius || x[i] > width - chipRadius
                    || y[i] < chipRadius || y[i] > height - chipRadius) return false;
        }
        return true;
    }
}
