/*
 * Turns a single-pointer gesture trace into word suggestions, only for English and French. Word
 * lists are read from bundled binary dictionaries on one background thread and cached as futures
 * in a shared map, guarded by the companion object's lock. suggest calls prepare, then waits on
 * those futures only for final requests. Key centres and trace points are divided by the same key
 * width before SwipeDecoder ranks the words.
 */
package helium314.keyboard.latin.gesture

import android.content.Context
import com.android.inputmethod.latin.BinaryDictionary
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.latin.common.ComposedData
import helium314.keyboard.latin.utils.JniUtils
import helium314.keyboard.latin.utils.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class NativeSwipe {
    fun suggest(
        context: Context,
        languages: List<String>,
        keyboard: Keyboard,
        data: ComposedData,
        blockOffensive: Boolean,
        isFinal: Boolean,
    ): List<SwipeWord>? {
        if (!data.mIsBatchMode) return null
        val usable = languages.filter { it == "en" || it == "fr" }
        // Because && binds before ||, this rejects the request when no language is supported, or
        // when some are unsupported and JniUtils.sHaveGestureLib is set; with the flag false, [en,
        // de] goes on using only en.
        if (usable.isEmpty() || usable.size != languages.size && JniUtils.sHaveGestureLib) return null
        val scale = keyboard.mMostCommonKeyWidth
        // A zero width would turn every scaled coordinate into infinity or NaN.
        if (scale <= 0f) return null
        val input = data.mInputPointers
        // Only single-pointer traces are decoded.
        if (input.pointerSize < 2 || (1 until input.pointerSize).any {
                input.pointerIds[it] != input.pointerIds[0]
            }
        ) return null
        // The lock spans prepare and the lookup, so getValue finds the future that prepare just
        // stored and not a gap left by a concurrent removal.
        val dictionaries = synchronized(NativeSwipe) {
            prepare(context, usable)
            usable.map { NativeSwipe.dictionaries.getValue(it) }
        }
        // In-progress gestures do not wait for loading and get an empty list rather than null.
        if (!isFinal && dictionaries.any { !it.isDone }) return emptyList()
        val words = try {
            // get blocks until each dictionary has been read.
            dictionaries.map { it.get() }
        } catch (error: ExecutionException) {
            Log.w("SwipeDecoder", "Could not load keyboard dictionaries", error)
            synchronized(NativeSwipe) {
                // Only futures still identical to the failed ones are removed, so a replacement
                // stored meanwhile survives and the next prepare resubmits the missing language.
                usable.zip(dictionaries).forEach { (language, dictionary) ->
                    if (NativeSwipe.dictionaries[language] == dictionary) NativeSwipe.dictionaries.remove(language)
                }
            }
            return null
        }
        // Letter key centres, measured in units of the most common key width.
        val points = keyboard.getSortedKeys().mapNotNull { key ->
            val letter = Character.toLowerCase(key.code)
            if (letter !in 'a'.code..'z'.code) return@mapNotNull null
            letter.toChar() to SwipePoint(
                (key.x + key.width / 2f) / scale,
                (key.y + key.height / 2f) / scale,
            )
        }.toMap()
        // With a key width of 100 px, a touch at x = 250 becomes 2.5, matching the key-centre
        // units.
        val trace = (0 until input.pointerSize).map { index ->
            SwipePoint(
                input.xCoordinates[index] / scale,
                input.yCoordinates[index] / scale,
            )
        }
        return SwipeDecoder.suggest(trace, points, words, blockOffensive, isFinal)
    }

    companion object {
        /**
         * A single thread reads dictionaries one at a time in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
        /**
         * Entries stay for the process lifetime unless a failed load is removed in suggest.
         */
        private val dictionaries = linkedMapOf<String, Future<List<SwipeWord>>>()

        @JvmStatic
        fun available(): Boolean = true

        // Starts loading the word lists of supported languages in the background.
        @Synchronized
        fun prepare(context: Context, languages: List<String>) {
            // A future is submitted only when none exists, so repeated calls are cheap; the task
            // keeps the application context rather than the caller's.
            languages.filter { it == "en" || it == "fr" }.forEach { language ->
                if (dictionaries[language] == null) dictionaries[language] =
                    executor.submit(Callable { read(context.applicationContext, language) })
            }
        }

        private fun read(context: Context, language: String): List<SwipeWord> {
            val asset = if (language == "fr") "main_fr.dict" else "main_en-US.dict"
            // BinaryDictionary is opened from a file path, so the asset is first copied into the
            // cache directory.
            val temporary = File.createTempFile("keyboard-lexicon", ".dict", context.cacheDir)
            try {
                context.assets.open("dicts/$asset").use { input ->
                    temporary.outputStream().use { input.copyTo(it) }
                }
                val dictionary = BinaryDictionary(
                    temporary.absolutePath, 0, temporary.length(), false,
                    Locale.forLanguageTag(language), "main", false,
                )
                try {
                    // A failed check throws inside the task and reaches suggest as an
                    // ExecutionException.
                    check(dictionary.isValidDictionary)
                    val result = mutableListOf<SwipeWord>()
                    // Token 0 starts the walk and a returned token of 0 ends it; do-while makes
                    // the first call with 0.
                    var token = 0
                    do {
                        val next = dictionary.getNextWordProperty(token)
                        val property = next.mWordProperty
                        val word = property.mWord
                        // Keeps real words of 2 to 40 characters with probability above 2.
                        if (!property.mIsNotAWord && !property.mIsBeginningOfSentence &&
                            word.length in 2..40 && property.probability > 2) {
                            val spelling = SwipeDecoder.spelling(word)
                            if (spelling.length in 2..64) {
                                result += SwipeWord(
                                    word, spelling, property.probability,
                                    property.mIsPossiblyOffensive,
                                )
                            }
                        }
                        token = next.mNextToken
                    } while (token != 0)
                    return result
                } finally {
                    // The dictionary is closed before the outer finally deletes its file.
                    dictionary.close()
                }
            } finally {
                temporary.delete()
            }
        }
    }
}
