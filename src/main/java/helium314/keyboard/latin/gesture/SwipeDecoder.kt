/*
 * Ranks dictionary words against a swiped stroke, given key centres in layout units. suggest first
 * thins the stroke and scores every candidate word by resampling its key path along the stroke and
 * comparing positions. It keeps the best 48 in a min-heap, then reranks them by adding an
 * alignment from align over per-point letter scores. spelling reduces a word to plain a–z letters,
 * which are the only keys the decoder can index.
 */
package helium314.keyboard.latin.gesture

import java.text.Normalizer
import java.util.Locale
import java.util.PriorityQueue
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

object SwipeDecoder {
    fun spelling(word: String): String {
        // Decomposes accents so the marks regex can strip them, e.g. "Café" becomes "cafe".
        val clean = Normalizer.normalize(word.lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(marks, "").replace("œ", "oe").replace("æ", "ae")
            .replace("'", "").replace("’", "").replace("-", "")
        // Any leftover character outside a–z turns the whole result into an empty string, not a
        // partial spelling.
        return clean.takeIf { chars -> chars.all { it in 'a'..'z' } }.orEmpty()
    }

    private val marks = Regex("\\p{M}+")
    private fun distance(a: SwipePoint, b: SwipePoint) = hypot(a.x - b.x, a.y - b.y)
    /**
     * Drops intermediate points closer than .45 to the last kept one; first and last are always
     * kept, so the input must not be empty.
     */
    private fun retain(points: List<SwipePoint>): List<SwipePoint> {
        val result = arrayListOf(points.first())
        for (i in 1 until points.lastIndex) if (distance(result.last(), points[i]) >= .45f) result += points[i]
        result += points.last()
        return result
    }

    // Aligns the key sequence against the stroke rows, allowing skipped keys, skipped points and swapped neighbours.
    internal fun align(keys: String, rows: Array<FloatArray>, partial: Boolean): Float {
        // Three rolling rows: curr for key j, prev for j-1, and older for j-2, which the swap term
        // reads.
        var older = FloatArray(rows.size); var prev = FloatArray(rows.size); var curr = FloatArray(rows.size)
        var bestPrefix = Float.NEGATIVE_INFINITY
        for (j in keys.indices) {
            val key = keys[j].code - 'a'.code
            for (i in rows.indices) {
                var value = rows[i][key]
                // Each cell takes the best of matching key j at point i, skipping a key (2.6),
                // skipping a point (.55), or swapping two neighbouring keys across two points (3).
                value = when {
                    i == 0 && j == 0 -> value
                    i == 0 -> max(value - j * 2.6f, prev[0] - 2.6f)
                    j == 0 -> max(value - i * .55f, curr[i - 1] - .55f)
                    else -> maxOf(
                        prev[i - 1] + value, prev[i] - 2.6f, curr[i - 1] - .55f,
                        (when { i == 1 -> (j - 1) * -2.6f; j == 1 -> (i - 1) * -.55f; else -> older[i - 2] }) +
                            rows[i - 1][key] + rows[i][keys[j - 1].code - 'a'.code] - 3f
                    )
                }
                curr[i] = value
            }
            // For partial strokes each key after j costs .4, so a word prefix ending at the
            // stroke's last point can win.
            bestPrefix = max(bestPrefix, curr.last() - (keys.length - j - 1) * .4f)
            // After the swap prev holds the row just filled, which is why the return reads prev.
            val lower = older; older = prev; prev = curr; curr = lower
        }
        return if (partial) bestPrefix else prev.last()
    }

    /**
     * Returns at most 12 distinct texts, best first; final adds the end-key and length checks.
     */
    fun suggest(raw: List<SwipePoint>, layout: Map<Char, SwipePoint>, words: List<List<SwipeWord>>, blockOffensive: Boolean, final: Boolean): List<String> {
        if (raw.size < 2) return emptyList()
        data class Match(val word: SwipeWord, val score: Float)
        val stroke = retain(raw)
        // Negative squared distance in units of .9, floored at -12; letters absent from layout get
        // -12.
        val rows = Array(stroke.size) { point -> FloatArray(26) { letter -> layout['a' + letter]?.let { key -> (distance(stroke[point], key) / .9f).let { -it * it }.coerceAtLeast(-12f) } ?: -12f } }
        val travelled = FloatArray(stroke.size); for (i in 1 until stroke.size) travelled[i] = travelled[i - 1] + distance(stroke[i - 1], stroke[i])
        val length = travelled.last(); if (length < .3f) return emptyList()
        // Min-heap on score, so peek is the weakest kept match; segments holds cumulative key-path
        // lengths.
        val best = PriorityQueue<Match>(compareBy { it.score }); val segments = FloatArray(65)
        for (dictionary in words) for (word in dictionary) {
            val keys = word.keys
            if (blockOffensive && word.offensive) continue
            val start = layout[keys.first()] ?: continue; val end = layout[keys.last()] ?: continue
            if (distance(start, stroke.first()) > 1.4f || (final && distance(end, stroke.last()) > 1.4f)) continue
            var ok = true; var previous = start
            for (i in 1 until keys.length) { val point = layout[keys[i]] ?: run { ok = false; break }; segments[i] = segments[i - 1] + distance(previous, point); previous = point }
            // A one-letter word has zero path length and is skipped here.
            if (!ok || segments[keys.lastIndex] < .01f) continue
            // E.g. a stroke of length 4 allows word paths from 0.5 to 7.5, since max(3.5, 2.6) is
            // 3.5.
            if (final && abs(segments[keys.lastIndex] - length) > max(3.5f, length * .65f)) continue
            // While swiping, a stroke of 4 against a word path of 10 is compared with the path's
            // first 4 units; when final the whole path is stretched, scale 2.5.
            var index = 1; var sum = 0f; val alignedLength = if (final) segments[keys.lastIndex] else min(length, segments[keys.lastIndex]); val scale = alignedLength / length
            for (i in stroke.indices) {
                // Maps each point's travelled distance onto the key path, then interpolates
                // between that segment's two keys.
                val target = travelled[i] * scale; while (index < keys.lastIndex && segments[index] < target) index++
                val a = layout.getValue(keys[index - 1]); val b = layout.getValue(keys[index])
                val local = ((target - segments[index - 1]) / max(.001f, segments[index] - segments[index - 1])).coerceIn(0f, 1f)
                val dx = a.x + (b.x - a.x) * local - stroke[i].x; val dy = a.y + (b.y - a.y) * local - stroke[i].y; sum += dx * dx + dy * dy
            }
            // E.g. a squared-error sum of 2 over 10 points gives -1.2, and frequency 250 adds 1.
            val score = (-sum / stroke.size * 6f) - (if (final) abs(segments[keys.lastIndex] - length) * .32f else 0f) + word.frequency * .004f
            if (best.size < 48 || score > best.peek().score) { if (best.size == 48) best.remove(); best += Match(word, score) }
        }
        // Reranks by adding the alignment score per point, then drops texts repeated across
        // dictionaries.
        return best.sortedByDescending { it.score + align(it.word.keys, rows, !final) / stroke.size }.map { it.word.text }.distinct().take(12)
    }
}
