/*
 * Builds an InsetsOutlineProvider, installs it on the view and returns it.
 */
package helium314.keyboard.latin.common

import android.view.View

fun setInsetsOutlineProvider(view: View)
= InsetsOutlineProvider(view).also { view.outlineProvider = it }
