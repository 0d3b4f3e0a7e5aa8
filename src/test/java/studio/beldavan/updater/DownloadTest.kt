package studio.beldavan.updater

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @Test fun obtainKeepsOneJobPerHashUntilItFails() {
        val context = RuntimeEnvironment.getApplication()
        // The port makes Transfer.open refuse the address, so the job fails without any network.
        fun release(sha: Char) = Release("1.2.3", 5, "https://downloads.vendor.example:8443/u.apk", "$sha".repeat(64), 10)
        val hold = CountDownLatch(1)
        Updater.IO.execute { hold.await() }
        val first = Download.obtain(context, release('a'))
        assertSame(first, Download.obtain(context, release('a')))
        val other = Download.obtain(context, release('b'))
        assertNotSame(first, other)
        hold.countDown()
        Updater.IO.submit {}.get()
        assertEquals("failed", other.state)
        assertNotSame(other, Download.obtain(context, release('b')))
        Updater.IO.submit {}.get()
    }
}
