/*
 * Reads and writes protobuf wire-format bytes by field number, without generated message classes.
 * message and nested build byte arrays from builder lambdas. messages and number read fields back
 * through scan, and candidates chains them to turn an update message into words.
 */
package helium314.keyboard.latin.gesture

import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import java.io.ByteArrayOutputStream

object GlideWire {

    fun message(build: CodedOutputStream.() -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        // flush is required because CodedOutputStream buffers, so without it the array could come
        // back short.
        CodedOutputStream.newInstance(bytes).apply { build(); flush() }
        return bytes.toByteArray()
    }

    fun CodedOutputStream.nested(field: Int, build: CodedOutputStream.() -> Unit) {
        writeByteArray(field, message(build))
    }

    // Fields not consumed by the reader are skipped.
    private fun scan(bytes: ByteArray, read: CodedInputStream.(tag: Int) -> Boolean) {
        val input = CodedInputStream.newInstance(bytes)
        while (!input.isAtEnd) {
            val tag = input.readTag()
            // A field that is neither read nor skippable, such as an end-group tag, makes check
            // throw IllegalStateException.
            check(input.read(tag) || input.skipField(tag))
        }
    }

    fun messages(bytes: ByteArray, field: Int): List<ByteArray> {
        val list = mutableListOf<ByteArray>()
        scan(bytes) { tag ->
            if (tag != field shl 3 or 2) return@scan false
            list += readByteArray(); true
        }
        return list
    }

    fun candidates(update: ByteArray, languages: List<String>): List<GlideCandidate> {
        val features = messages(update, 3).flatMap { messages(it, 9) + messages(it, 1) }
        return features.mapNotNull { feature ->
            val word = messages(feature, 2).lastOrNull()?.toString(Charsets.UTF_8)
                ?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            // Field 9 is a 1-based language index, so 2 with [en, fr] gives fr. When it is missing
            // it becomes 0, and getOrNull(-1) yields null.
            GlideCandidate(word, languages.getOrNull((number(feature, 9)?.toInt() ?: 0) - 1))
        }.distinctBy(GlideCandidate::word)
    }

    fun number(bytes: ByteArray, field: Int): Long? {
        var result: Long? = null
        // Only varint fields match, and a repeated field keeps its last value.
        scan(bytes) { tag -> if (tag != field shl 3) return@scan false; result = readInt64(); true }
        return result
    }
}
