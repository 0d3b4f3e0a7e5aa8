package helium314.keyboard.latin

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds the keyboard view; the compose panel hides it while its grid or setup takes the place. */
class KeyboardWrapperView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
