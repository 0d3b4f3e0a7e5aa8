package helium314.keyboard.latin

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import helium314.keyboard.keyboard.MainKeyboardView
import helium314.keyboard.latin.utils.ToolbarKey
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * Starts [LatinIME] the way the system does, on an app's [EditText], and shows its input view laid
 * out at a phone's width. [editorInfo] may set the field's input type, options and package.
 */
class ImeHarness(editorInfo: EditorInfo.() -> Unit = {}) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val field = EditText(activity).also { activity.setContentView(it) }
    val info = EditorInfo()
    val ime: LatinIME = Robolectric.buildService(LatinIME::class.java).create().get()
    val view: View

    init {
        val connection = field.onCreateInputConnection(info)
        info.packageName = activity.packageName
        info.editorInfo()
        // the system's start of input on a new field
        ReflectionHelpers.callInstanceMethod<Any>(ime, "doStartInput",
            from(InputConnection::class.java, connection), from(EditorInfo::class.java, info), from(Boolean::class.javaPrimitiveType, false))
        view = ime.onCreateInputView()
        ime.setInputView(view)
        // in a window, so that what the views post (a held key's repeats) runs
        activity.windowManager.addView(ime.window.window!!.decorView, WindowManager.LayoutParams())
        layout()
    }

    fun layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, WIDTH, view.measuredHeight)
    }

    val keyboard: MainKeyboardView get() = view.findViewById(R.id.keyboard_view)!!

    /** Taps the key with the code on the keyboard shown now; a held delete repeats [repeats] times. */
    fun tap(code: Int, repeats: Int = 0) {
        layout()
        val key = keyboard.keyboard!!.rows.flatten().first { it.code == code }
        val t = SystemClock.uptimeMillis()
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0))
        if (repeats > 0) ShadowLooper.idleMainLooper(400L + 50L * (repeats - 1) + 10, java.util.concurrent.TimeUnit.MILLISECONDS)
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0))
    }

    /** Types the text letter by letter on the keyboard. */
    fun type(text: String) = text.forEach { tap(it.code) }

    /** Taps a pinned toolbar key. */
    fun toolbar(key: ToolbarKey) {
        view.findViewById<View>(R.id.suggestion_strip_view)!!.findViewWithTag<View>(key)!!.performClick()
        layout()
    }

    companion object {
        const val WIDTH = 1080
    }
}
