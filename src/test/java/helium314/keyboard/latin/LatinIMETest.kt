package helium314.keyboard.latin

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.keyboard.MainKeyboardView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class LatinIMETest {
    @Test
    fun typesIntoTheAppField() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).also { activity.setContentView(it) }
        val info = EditorInfo()
        val connection = field.onCreateInputConnection(info)
        val ime = Robolectric.buildService(LatinIME::class.java).create().get()
        ReflectionHelpers.callInstanceMethod<Any>(ime, "doStartInput",
            from(InputConnection::class.java, connection), from(EditorInfo::class.java, info), from(Boolean::class.javaPrimitiveType, false))
        val view = ime.onCreateInputView()
        ime.setInputView(view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 1080, view.measuredHeight)
        val keyboard = view.findViewById<MainKeyboardView>(R.id.keyboard_view)!!
        fun tap(code: Int) {
            val key = keyboard.keyboard!!.rows.flatten().first { it.code == code }
            val t = SystemClock.uptimeMillis()
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0))
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0))
        }
        "hi".forEach { tap(it.code) }
        tap(Keyboard.CODE_SPACE)
        tap('x'.code)
        tap(Keyboard.CODE_DELETE)
        tap(Keyboard.CODE_ENTER)
        assertEquals("hi \n", field.text.toString())
    }
}
