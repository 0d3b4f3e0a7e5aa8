/*
 * Tests SymbolDialLayout: fit places a number of chips on a ring or arc around a centre point
 * inside the given bounds, or returns null when they cannot fit, and choice maps a drag offset
 * from the centre to a chip index or -1. The toward helper turns an angle into a 100 px drag, and
 * angleOf measures a chip's angle with atan2 in screen coordinates. The tests check that every
 * chip stays inside the bounds, that choice wraps on a full ring and stops just past the ends of
 * an open arc, and how groupedOrder arranges a group of entries.
 */
package helium314.keyboard.keyboard

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin

class SymbolDialLayoutTest {
    /** The choice for a drag of 100 px from the centre toward the angle in degrees. */
    private fun SymbolDialLayout.toward(degrees: Double) =
        choice((cos(Math.toRadians(degrees)) * 100).toFloat(), (sin(Math.toRadians(degrees)) * 100).toFloat(), 20f)
    /**
     * Screen y grows downward, so 90 degrees points straight down and -90 straight up; the result
     * lies between -180 and 180.
     */
    private fun SymbolDialLayout.angleOf(i: Int, cx: Float, cy: Float) = Math.toDegrees(Math.atan2((y[i] - cy).toDouble(), (x[i] - cx).toDouble()))

    @Test fun fitKeepsEveryChipInsideTheBounds() {
        // The centres are the middle of the 600 by 600 bounds and points near the left edge, the
        // right edge and the bottom.
        for ((cx, cy) in listOf(300f to 300f, 100f to 280f, 560f to 300f, 300f to 560f)) {
            val dial = SymbolDialLayout.fit(8, cx, cy, 600, 600, 80f, 1)!!
            assertInside(dial, 8)
            assertEquals(cx, dial.x[dial.topSlot], .01f) // the top slot is straight up
            assertEquals(cy - dial.radius, dial.y[dial.topSlot], .01f)
        }
        // In the corner at (40, 40) five chips fit only as an open arc when the last argument is
        // 0; with 1, or with eight chips, fit returns null, and zero chips also give null.
        assertInside(SymbolDialLayout.fit(5, 40f, 40f, 600, 600, 80f, 0)!!, 5) // an open arc in the corner
        assertNull(SymbolDialLayout.fit(5, 40f, 40f, 600, 600, 80f, 1)) // but none with a pinned group
        assertNull(SymbolDialLayout.fit(8, 40f, 40f, 600, 600, 80f, 0))
        assertNull(SymbolDialLayout.fit(0, 300f, 300f, 600, 600, 80f, 0))
    }

    private fun assertInside(dial: SymbolDialLayout, count: Int) {
        // A chip centre must lie at least chipRadius from every edge, so that the whole chip is
        // drawn inside the bounds.
        val inside = dial.chipRadius..600 - dial.chipRadius
        for (i in 0 until count) assertTrue(dial.x[i] in inside && dial.y[i] in inside)
    }

    @Test fun choiceOnAFullRingWraps() {
        val dial = SymbolDialLayout.fit(8, 300f, 300f, 600, 600, 80f, 1)!! // 8 chips 45 degrees apart
        // Chips are 45 degrees apart, so 20 degrees to either side is still closest to the same
        // chip; for a chip near 180 degrees, at + 20 crosses the ±180 seam, which checks the wrap.
        for (i in 0 until 8) {
            val at = dial.angleOf(i, 300f, 300f)
            assertEquals(i, dial.toward(at + 20))
            assertEquals(i, dial.toward(at - 20))
        }
        assertEquals(-1, dial.choice(10f, 10f, 20f)) // inside the dead zone
    }

    @Test fun choiceOnAnOpenArcStopsPastItsEnds() {
        // Near the lower left corner only an open arc from up-left to the right fits.
        val dial = SymbolDialLayout.fit(3, 100f, 280f, 300, 300, 100f, 0)!!
        val angles = (0 until 3).map { dial.angleOf(it, 100f, 280f) }
        // step is the signed spacing between neighbouring chips; step * 3 < 359 shows that three
        // chips span less than a full turn, so the layout is an open arc.
        val step = angles[1] - angles[0]
        assertTrue(step > 0 && step * 3 < 359)
        for (i in 0 until 3) assertEquals(i, dial.toward(angles[i] + step / 3))
        // A third of a step outside either end still picks the end chip, while a full step
        // outside, or straight left at 180 or -179 degrees, picks nothing.
        assertEquals(0, dial.toward(angles[0] - step / 3))
        assertEquals(2, dial.toward(angles[2] + step / 3))
        for (far in listOf(angles[0] - step, angles[2] + step, 180.0, -179.0)) assertEquals(-1, dial.toward(far))
    }

    @Test fun groupedOrderKeepsTheGroupTogetherAroundTheTopSlot() {
        val dial = SymbolDialLayout.fit(6, 300f, 300f, 600, 600, 80f, 1)!!
        // With six chips evenly spaced, slot 2 is the one straight above the centre.
        assertEquals(2, dial.topSlot)
        val weak = booleanArrayOf(false, true, false, false, true, false)
        // In all three results the weak entries 1 and 4 stay next to each other and the rest keep
        // their order 0, 2, 3, 5; with -1 the pair comes first.
        assertArrayEquals(intArrayOf(0, 4, 1, 2, 3, 5), dial.groupedOrder(weak, 1))
        assertArrayEquals(intArrayOf(0, 2, 3, 5, 1, 4), dial.groupedOrder(weak, 3))
        assertArrayEquals(intArrayOf(1, 4, 0, 2, 3, 5), dial.groupedOrder(weak, -1))
    }
}
