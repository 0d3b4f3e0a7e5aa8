package helium314.keyboard.latin

import helium314.keyboard.keyboard.Keyboard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LatinIMETest {
    @Test
    fun typesIntoTheAppField() {
        val h = ImeHarness()
        h.type("hi")
        h.tap(Keyboard.CODE_SPACE)
        h.tap('x'.code)
        h.tap(Keyboard.CODE_DELETE)
        h.tap(Keyboard.CODE_ENTER)
        assertEquals("hi \n", h.field.text.toString())
    }

    @Test
    fun composeKeyOpensThePanel() {
        val h = ImeHarness()
        h.toolbar(helium314.keyboard.latin.utils.ToolbarKey.COMPOSE)
        val panel = h.view.findViewById<android.view.ViewGroup>(R.id.main_keyboard_frame)!!.getChildAt(0)
        assertEquals(android.view.View.VISIBLE, panel.visibility)
    }
}
