package helium314.keyboard.latin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.ToolbarKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LatinIMETest {
    /** The start as a person sees it: the input view is drawn to target/input-view.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheKeyboardAndTheComposeKey() {
        val h = ImeHarness()
        val bitmap = Bitmap.createBitmap(h.view.width, h.view.height, Bitmap.Config.ARGB_8888)
        h.view.draw(Canvas(bitmap))
        File("target/input-view.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val q = h.keyboard.keyboard!!.rows[0][0]
        assertEquals("q", q.label)
        val keyColor = Settings.getValues().mColors.get(ColorType.KEY_BACKGROUND)
        val top = generateSequence<View>(h.keyboard) { it.parent as? View }.takeWhile { it !== h.view }.sumOf { it.top }
        assertEquals(keyColor, bitmap.getPixel(q.bounds.left.toInt() + 12, top + q.bounds.top.toInt() + 12))
        val compose = h.view.findViewById<View>(R.id.suggestion_strip_view)!!.findViewWithTag<View>(ToolbarKey.COMPOSE)!!
        assertEquals(true, compose.visibility == View.VISIBLE && compose.width > 0)
    }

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

    /** Resources keep the ids that the hand-written R$string gives them (res/values/public.xml). */
    @Test
    fun stringsKeepTheirPinnedIds() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        assertEquals(0x7f0e006c, R.string.compose_hint)
        assertEquals("Type here", context.getString(2131624044))
    }
}
