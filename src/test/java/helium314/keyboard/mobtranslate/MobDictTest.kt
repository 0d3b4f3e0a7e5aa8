/*
 * Checks MobDict.lookupExact against a dictionary packed into a temporary APK that a fresh
 * AssetManager loads, so lookups read real assets through a context wrapper. Each case maps the
 * results to their target words and checks trimming, letter case, the limit, the least word length
 * and a missing language file.
 */
package helium314.keyboard.mobtranslate

import android.content.ContextWrapper
import android.content.res.AssetManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MobDictTest {
    /** A context whose assets hold the test class path's `dictionary/tst.json`, packed as an asset-only APK. */
    private fun context(): ContextWrapper {
        val apk = File.createTempFile("mobdict", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/dictionary/tst.json"))
            javaClass.getResourceAsStream("/dictionary/tst.json")!!.use { it.copyTo(zip) }
        }
        // AssetManager is built by reflection and given the temporary APK through addAssetPath, so
        // its assets hold only the one dictionary entry.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        ReflectionHelpers.callInstanceMethod<Int>(assets, "addAssetPath", ReflectionHelpers.ClassParameter.from(String::class.java, apk.path))
        return object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getAssets() = assets
        }
    }

    @Test fun looksUpExactEnglishWords() {
        val ctx = context()
        fun find(word: String, limit: Int = 5) = MobDict.lookupExact(ctx, "tst", word, limit).map { it.target }
        // Leading and trailing spaces and the capital W still find all three targets, in this
        // order.
        assertEquals(listOf("ngapa", "kapi", "muku"), find(" Water "))
        // A limit of 2 keeps the first two of the same three targets.
        assertEquals(listOf("ngapa", "kapi"), find("water", 2))
        assertEquals(emptyList<String>(), find("sun")) // keys are matched lowercase only
        assertEquals(emptyList<String>(), find("a")) // under two letters
        assertEquals(emptyList<String>(), find("fire")) // no item has a word
        assertEquals(emptyList<String>(), MobDict.lookupExact(ctx, "zz", "water", 5)) // no such file
    }
}
