/*
 * Feeds a native gesture decoder with single-pointer swipe paths and turns its output into word
 * candidates for English and French. The synchronized suggest guards all shared state. It loads
 * the native library once and reconfigures the decoder when the languages or offensive flag
 * change. It resends the layout when the keyboard instance changes, and refreshes the
 * preceding-words context only when a path does not extend the last one. Failures give null, and a
 * LinkageError disables the decoder for good.
 */
package helium314.keyboard.latin.gesture

import android.content.Context
import com.google.android.keyboard.client.delight5.Decoder
import com.google.android.keyboard.client.delight5.JniUtil
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.latin.NgramContext
import helium314.keyboard.latin.common.InputPointers
import helium314.keyboard.latin.gesture.GlideWire.nested
import helium314.keyboard.latin.utils.Log
import java.io.File

object GoogleGlide {

    @Volatile private var loadedPack: InstalledGlide? = null
    private var initialized = false
    private var unavailable = false
    private var configuration: Pair<List<String>, Boolean>? = null
    private var layout: Keyboard? = null
    private var lastPath: IntArray? = null
    private var contextVersion = 0L
    private var sequence = 0L

    @Synchronized
    fun suggest(ctx: Context, languages: List<String>, keyboard: Keyboard, input: InputPointers, preceding: NgramContext, blockOffensive: Boolean, isFinal: Boolean): List<GlideCandidate>? {
        if (unavailable) return null
        // Only English and French are handled.
        if (languages.isEmpty() || languages.any { it != "en" && it != "fr" }) return null
        val size = input.pointerSize
        // Only paths of at least two points from a single pointer id go on; anything else returns
        // null.
        if (size < 2 || (1 until size).any { input.pointerIds[it] != input.pointerIds[0] }) return null
        return try {
            // Once loadedPack is set, GlidePack.current is no longer consulted.
            val pack = loadedPack ?: GlidePack.current(ctx) ?: return null
            if (!initialized) {
                val crashes = File(ctx.cacheDir, "glide-crashes").apply { if (!isDirectory) check(mkdirs()) }
                loadedPack = pack
                System.load(File(pack.root, "libintegrated_shared_object.so").absolutePath)
                // If init returns any other value, check throws and initialized stays false, so
                // the next call retries.
                check(JniUtil.init(crashes.absolutePath.toByteArray(), false, false) == 65540)
                initialized = true
            }
            val config = languages to blockOffensive
            if (configuration != config) {
                configure(ctx, pack, languages, keyboard, blockOffensive)
                configuration = config; layout = keyboard; lastPath = null
            } else if (layout !== keyboard) {
                setLayout(keyboard); layout = keyboard; lastPath = null
            }

            // The points are flattened into x, y, time triples: two points give [x0, y0, t0, x1,
            // y1, t1], so the prefix check can compare whole arrays.
            val points = IntArray(size * 3) { i ->
                when (i % 3) { 0 -> input.xCoordinates[i / 3]; 1 -> input.yCoordinates[i / 3]; else -> input.times[i / 3] }
            }
            val previousPath = lastPath
            // The input context only needs refreshing when the path is not a continuation of the previous one.
            if (previousPath == null || previousPath.size > points.size || previousPath.indices.any { previousPath[it] != points[it] }) {
                // Words run oldest first, because n counts back from the most recent word, and
                // each one is followed by a space: previous words see, you give "see you ".
                val context = (preceding.prevWordCount downTo 1)
                    .mapNotNull { preceding.getNthPrevWord(it)?.toString() }
                    .filter { it.isNotBlank() }
                    .let { if (it.isEmpty()) "" else it.joinToString(" ", postfix = " ") }
                val inputContext = Decoder.parseInputContextNative(GlideWire.message {
                    writeString(1, context); writeString(2, ""); writeString(3, ""); writeInt32(4, 0); writeInt32(5, 0); writeInt32(6, 0); nested(7) { }
                })
                // Field 5 of the parsed context becomes the version sent in requests, and
                // checkNotNull throws if it is absent.
                contextVersion = checkNotNull(GlideWire.number(inputContext, 5))
            }
            val request = GlideWire.message {
                writeInt32(1, 10)
                nested(2) {
                    repeat(size) { i ->
                        nested(1) {
                            // The first point is sent as 0, the last point of a final path as 1,
                            // and every other point as 2.
                            writeInt32(1, if (i == 0) 0 else if (isFinal && i == size - 1) 1 else 2)
                            writeInt32(2, input.pointerIds[i]); writeFloat(3, input.xCoordinates[i].toFloat()); writeFloat(4, input.yCoordinates[i].toFloat())
                            // Times are relative to the first point and clamped at zero, so times
                            // 1000 and 1040 are sent as 0 and 40.
                            val time = (input.times[i] - input.times[0]).coerceAtLeast(0)
                            writeInt32(5, time); writeInt32(25, time)
                        }
                    }
                    writeInt32(2, 1)
                }
                nested(7) { writeInt32(1, 0); writeInt64(2, contextVersion); writeInt32(3, 1) }
                // beginSessionNative shares this counter, so every message gets a larger number
                // than the one before.
                writeInt64(8, ++sequence)
            }
            val decode = Decoder.decodeNative(request)
            // A final path clears lastPath, so the next gesture always refreshes the context.
            lastPath = points.takeUnless { isFinal }
            // Only the last field-2 message is used, and a decode without one gives an empty list
            // rather than null.
            val update = GlideWire.messages(decode, 2).lastOrNull() ?: return emptyList()
            GlideWire.number(update, 1)?.let { contextVersion = it }
            GlideWire.candidates(update, languages)
        } catch (t: LinkageError) { unavailable = true; Log.w(TAG, "Could not load the decoder on this device", t); null }
        catch (t: Exception) { configuration = null; lastPath = null; Log.w(TAG, "Could not complete the gesture", t); null }
    }

    /**
     * Order matters here: the decoder is created or reset first, then the layout and models are
     * loaded, initialization is checked, and a new session begins.
     */
    private fun configure(ctx: Context, pack: InstalledGlide, languages: List<String>, keyboard: Keyboard, blockOffensive: Boolean) {
        val userData = File(ctx.cacheDir, "glide-session").apply { if (!isDirectory) check(mkdirs()) }
        Decoder.createOrResetDecoderNative(GlideWire.message {
            nested(1) {
                for (language in languages) nested(1) { writeString(1, language); if (language == "en") writeString(2, "US") }
                writeString(3, userData.absolutePath); writeBool(9, blockOffensive); nested(11) { writeInt32(1, 1); writeInt32(2, 5) }
            }
        })
        setLayout(keyboard)
        loadModels(pack, languages)
        check(Decoder.tryInitializeNative(0))
        Decoder.beginSessionNative(GlideWire.message { writeInt64(1, ++sequence); writeInt64(2, 0) })
    }

    /**
     * Keys are sent with their centres and sizes, with lowercased codes; keys with non-positive or
     * invalid codes or empty bounds are skipped. A key at x 10 with width 40 gets centre 30.
     */
    private fun setLayout(keyboard: Keyboard) = Decoder.setKeyboardLayoutNative(GlideWire.message {
        nested(1) {
            writeFloat(1, keyboard.mMostCommonKeyWidth.toFloat()); writeFloat(2, keyboard.mMostCommonKeyHeight.toFloat()); writeFloat(3, keyboard.mOccupiedWidth.toFloat()); writeFloat(4, keyboard.mOccupiedHeight.toFloat())
            for (key in keyboard.sortedKeys) {
                val code = Character.toLowerCase(key.code)
                if (code <= 0 || !Character.isValidCodePoint(code) || key.width <= 0 || key.height <= 0) continue
                nested(5) { writeInt32(1, code); writeFloat(2, key.x + key.width / 2f); writeFloat(3, key.y + key.height / 2f); writeFloat(4, key.width.toFloat()); writeFloat(5, key.height.toFloat()); writeString(9, String(Character.toChars(code))) }
            }
        }
    })

    /**
     * Each language needs <language>.dict in the pack root. A false load makes check throw, and
     * suggest then clears configuration.
     */
    private fun loadModels(pack: InstalledGlide, languages: List<String>) {
        for (language in languages) {
            val file = File(pack.root, "$language.dict")
            check(Decoder.loadLanguageModelNative(GlideWire.message {
                nested(1) {
                    writeInt32(1, 1); writeString(4, file.absolutePath); writeInt32(5, 0); writeInt32(6, file.length().toInt())
                    writeString(7, language); writeString(8, if (language == "en") "US" else "FR"); writeInt64(9, pack.modelVersion)
                }
            }))
        }
    }

    private const val TAG = "GoogleGlide"
}
