package helium314.keyboard.latin

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The root of the input view: the keyboard frame and the fake toast above it. */
class InputView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
