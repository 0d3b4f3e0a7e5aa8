package studio.beldavan.updater

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest

/** Transfer.copy and Transfer.verify; plain JUnit (neither touches Android). */
class TransferTest {
    @get:Rule val tmp = TemporaryFolder()
    private val body = ByteArray(100_000) { (it * 31).toByte() }

    private fun copy(limit: Long, expected: Long, seen: MutableList<Int> = mutableListOf()) =
        ByteArrayOutputStream().also { Transfer.copy(ByteArrayInputStream(body), it, limit, expected) { p -> seen += p } }

    @Test fun copyKeepsToItsLimitAndExpectedLength() {
        val seen = mutableListOf<Int>()
        assertEquals(body.toList(), copy(body.size.toLong(), body.size.toLong(), seen).toByteArray().toList())
        assertEquals(100, seen.last())
        assertEquals(seen.distinct(), seen)
        // One byte more than the limit, or a body shorter than the catalogue says.
        assertEquals("Transfer limit exceeded", assertThrows(IOException::class.java) { copy(body.size - 1L, -1) }.message)
        assertEquals("Truncated download", assertThrows(IOException::class.java) { copy(body.size + 1L, body.size + 1L) }.message)
        // The catalogue: no expected length, only the limit.
        assertEquals(body.size, copy(1L shl 20, -1).size())
    }

    @Test fun verifyChecksSizeAndSha256() {
        val file = tmp.newFile("update.part").apply { writeBytes(body) }
        val sha = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        Transfer.verify(file, body.size.toLong(), sha.uppercase())
        assertEquals("Wrong size", assertThrows(IOException::class.java) { Transfer.verify(file, body.size + 1L, sha) }.message)
        file.writeBytes(body.copyOf().also { it[500] = (it[500] + 1).toByte() })
        assertEquals("Checksum mismatch", assertThrows(IOException::class.java) { Transfer.verify(file, body.size.toLong(), sha) }.message)
    }
}
