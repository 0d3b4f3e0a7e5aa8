package helium314.keyboard.latin.utils

import android.content.Context
import android.view.inputmethod.InputMethodSubtype
import helium314.keyboard.latin.R
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/** The subtype's language: its language tag, or its older locale string such as "en_US". */
@Suppress("DEPRECATION")
fun InputMethodSubtype.locale(): Locale =
    Locale.forLanguageTag(languageTag.ifEmpty { locale.replace('_', '-') })

/** The keyboard's subtypes, as listed in `res/xml/method.xml`; every one of them is enabled. */
object SubtypeSettings {
    private const val ANDROID = "http://schemas.android.com/apk/res/android"
    private var resourceSubtypes = emptyList<InputMethodSubtype>()

    fun init(context: Context) {
        val subtypes = mutableListOf<InputMethodSubtype>()
        context.resources.getXml(R.xml.method).use { xml ->
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType != XmlPullParser.START_TAG || xml.name != "subtype") continue
                subtypes += InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeNameResId(xml.getAttributeResourceValue(ANDROID, "label", 0))
                    .setSubtypeLocale(xml.getAttributeValue(ANDROID, "imeSubtypeLocale").orEmpty())
                    .setLanguageTag(xml.getAttributeValue(ANDROID, "languageTag").orEmpty())
                    .setSubtypeMode(xml.getAttributeValue(ANDROID, "imeSubtypeMode").orEmpty())
                    .setSubtypeExtraValue(xml.getAttributeValue(ANDROID, "imeSubtypeExtraValue").orEmpty())
                    .build()
            }
        }
        resourceSubtypes = subtypes
    }

    /** All subtypes, in the order of method.xml. With every subtype enabled, there is nothing to fall back from. */
    @Suppress("UNUSED_PARAMETER")
    fun getEnabledSubtypes(fallback: Boolean): List<InputMethodSubtype> = resourceSubtypes

    fun getResourceSubtypesForLocale(locale: Locale): List<InputMethodSubtype> =
        resourceSubtypes.filter { it.locale() == locale }
}
