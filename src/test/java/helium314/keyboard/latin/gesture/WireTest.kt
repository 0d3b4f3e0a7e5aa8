/*
 * Tests Wire, a protobuf encoder and decoder, and checks it against GlideWire, whose writer and
 * reader throw protobuf's own exceptions. A sample message with one field of each kind is written
 * and read back field by field, and it must match, byte for byte, what the protobuf writer makes
 * from the same calls. Malformed inputs must be rejected by both coders. The last tests check how
 * GlideWire.candidates picks words and languages out of an update message.
 */
package helium314.keyboard.latin.gesture

import com.google.protobuf.InvalidProtocolBufferException
import helium314.keyboard.latin.gesture.GlideWire.nested
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WireTest {
    /**
     * Each int is truncated to a byte, so 0xAC becomes a negative byte.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    private val sample = Wire().integer(1, 300).text(2, "héllo").floating(3, 1.5f).integer(4, -1).bytes(5, byteArrayOf()).build()

    @Test fun wireWritesAndReadsItsOwnMessages() {
        // Tag 0x08 is field 1 with wire type 0; 300 is binary 1 0010 1100, written as its low
        // seven bits 0x2C with the continuation bit, which gives 0xAC, followed by 0x02.
        assertArrayEquals(bytes(0x08, 0xAC, 0x02), sample.copyOfRange(0, 3))
        val fields = Wire.fields(sample)
        assertEquals(listOf(1, 2, 3, 4, 5), fields.map { it.number })
        // Wire types: 0 is a varint, 2 is length-delimited and 5 is a fixed 32-bit value.
        assertEquals(listOf(0, 2, 5, 0, 2), fields.map { it.type })
        assertEquals(300L, fields[0].value)
        assertEquals("héllo", String(Wire.payload(sample, 2), Charsets.UTF_8))
        // A float field holds four little-endian bytes.
        assertEquals(1.5f, java.nio.ByteBuffer.wrap(fields[2].bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).float)
        assertEquals(-1L, fields[3].value)
        // -1 as int64 is sign-extended to 64 bits, which needs ten varint bytes, plus one tag
        // byte.
        assertEquals(11, fields[3].raw.size) // a tag and ten bytes
        // Removing fields 2 and 3 must give the same bytes as building the message without them.
        assertArrayEquals(Wire().integer(1, 300).integer(4, -1).bytes(5, byteArrayOf()).build(), Wire.without(sample, 2, 3))
        // An absent field gives an empty payload, not an exception.
        assertArrayEquals(byteArrayOf(), Wire.payload(sample, 9))
        // Wire and protobuf's own coder read each other.
        assertEquals(300L, GlideWire.number(sample, 1))
        assertEquals(-1L, GlideWire.number(sample, 4))
        assertEquals(listOf("héllo"), GlideWire.messages(sample, 2).map { String(it, Charsets.UTF_8) })
        // The protobuf writer, given the same fields in the same order, must produce exactly the
        // sample's bytes.
        assertArrayEquals(sample, GlideWire.message {
            writeInt64(1, 300); writeString(2, "héllo"); writeFloat(3, 1.5f); writeInt64(4, -1); writeByteArray(5, byteArrayOf())
        })
    }

    @Test fun wireRejectsTruncatedAndInvalidInput() {
        // Every input must throw IllegalArgumentException rather than return the fields read so
        // far.
        for (bad in listOf(
            bytes(0x08, 0xAC), // varint cut short
            bytes(0x12, 0x05, 0x61), // body shorter than its length
            bytes(0x1D, 0, 0), // fixed32 cut short
            bytes(0x08, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x02), // past 64 bits
            bytes(0x00, 0x01), // field number 0
            bytes(0x0B), // wire type 3, a group
            bytes(0x80, 0x80, 0x80, 0x80, 0x10, 0x01), // field number past 32 bits
        )) assertThrows(IllegalArgumentException::class.java) { Wire.fields(bad) }
    }

    @Test fun glideWireReadsCandidatesFromAnUpdate() {
        // Field 3 holds the entries; each entry keeps its word in field 2 and a language number in
        // field 9.
        val update = GlideWire.message {
            nested(3) {
                nested(1) { writeString(2, "hello") }
                nested(9) { writeString(2, "bonjour"); writeInt64(9, 2) }
                nested(1) { writeString(2, " ") }
                nested(1) { writeString(2, "hello"); writeInt64(9, 1) }
                nested(1) { writeString(2, "old"); writeString(2, "world"); writeInt64(9, 1); writeInt64(7, 5) }
            }
            writeInt64(1, 4)
        }
        // The expected list maps language numbers 1 and 2 to the first and second names in the
        // list; hello appears once, without a language as in its first entry, the blank word is
        // missing, and "world", the later of two words in one entry, wins over "old".
        assertEquals(listOf(GlideCandidate("bonjour", "fr"), GlideCandidate("hello", null), GlideCandidate("world", "en")),
            GlideWire.candidates(update, listOf("en", "fr")))
    }

    @Test fun glideWireRejectsTruncatedAndInvalidInput() {
        val update = GlideWire.message { nested(3) { nested(1) { writeString(2, "hello") } } }
        // Cutting off the last two bytes leaves a nested length that runs past the end of the
        // data.
        assertThrows(InvalidProtocolBufferException::class.java) { GlideWire.candidates(update.copyOf(update.size - 2), listOf("en")) }
        // GlideWire reports a truncated varint with protobuf's exception, not
        // IllegalArgumentException.
        assertThrows(InvalidProtocolBufferException::class.java) { GlideWire.number(bytes(0x08, 0xAC), 1) }
        // 0x0C is field 1 with wire type 4, an end-group tag with no group open.
        assertThrows(Exception::class.java) { GlideWire.messages(bytes(0x0C), 1) } // a lone end-group tag
    }
}
