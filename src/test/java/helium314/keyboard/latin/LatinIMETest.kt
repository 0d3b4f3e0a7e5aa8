package helium314.keyboard.latin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.ToolbarKey
import helium314.keyboard.qatt.compose.ComposeUi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LatinIMETest {
    private fun ImeHarness.picture(name: String) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also {
        view.draw(Canvas(it))
        File("target/$name").outputStream().use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
    }

    /**
     * The start as a person sees it on a phone: the input view is drawn to target/input-view.png,
     * with the compose panel open (a letter typed, so send is ready and there are more candidates)
     * to target/compose-panel.png, and with its candidate grid open to target/compose-grid.png.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheKeyboardAndTheComposeKey() {
        val h = ImeHarness()
        val bitmap = h.picture("input-view.png")
        val q = h.keyboard.keyboard!!.rows[0][0]
        assertEquals("q", q.label)
        val keyColor = Settings.getValues().mColors.get(ColorType.KEY_BACKGROUND)
        val top = generateSequence<View>(h.keyboard) { it.parent as? View }.takeWhile { it !== h.view }.sumOf { it.top }
        assertEquals(keyColor, bitmap.getPixel((q.bounds.left + q.bounds.width() / 4).toInt(), top + (q.bounds.top + q.bounds.height() / 8).toInt()))
        val compose = h.view.findViewById<View>(R.id.suggestion_strip_view)!!.findViewWithTag<View>(ToolbarKey.COMPOSE)!!
        assertEquals(true, compose.visibility == View.VISIBLE && compose.width > 0)
        val ui = ComposeUi(h)
        ui.open("喃")
        h.type("n")
        val send = ui.find(R.string.compose_send)
        assertEquals(true, ui.shown(send) && send.isEnabled)
        h.picture("compose-panel.png")
        ui.click(R.string.compose_more)
        h.picture("compose-grid.png")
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
