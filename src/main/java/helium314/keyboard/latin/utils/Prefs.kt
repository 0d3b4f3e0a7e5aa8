package helium314.keyboard.latin.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences. */
fun Context.prefs(): SharedPreferences = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
