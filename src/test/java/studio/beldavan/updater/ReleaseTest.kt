package studio.beldavan.updater

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Release.select on catalogues as the server writes them (org.json is Android's, hence Robolectric). */
@RunWith(RobolectricTestRunner::class)
class ReleaseTest {
    private val hash = "0123456789abcdef".repeat(4)
    private val base = "https://downloads.vendor.example/apps/app/1.2.3-5/"

    private fun asset(name: String, url: String = base + name, sha256: String = hash, size: Long = 10) =
        """{"name": "$name", "platform": "android", "channel": "release", "url": "$url", "sha256": "$sha256", "size": $size}"""

    private fun catalogue(vararg assets: String) = JSONObject(
        """{"id": "app", "latestByPlatform": {"android": "1.2.3-5"},
           "releases": [{"id": "1.2.3-5", "version": "1.2.3", "assets": [${assets.joinToString()}]}]}""")

    private fun select(app: JSONObject, abis: List<String> = listOf("arm64-v8a"), code: Long = 4, flavor: String = "standard") =
        Release.select(app, "app", flavor, "release", abis, code)

    @Test fun offersOnlyANewerVersionCode() {
        // A relative URL is accepted and comes back on the download host.
        val app = catalogue(asset("android-standard-universal-release.apk", url = "/apps/app/1.2.3-5/android-standard-universal-release.apk"))
        val release = select(app, code = 4)!!
        assertEquals(listOf("1.2.3", 5L, base + "android-standard-universal-release.apk", hash, 10L),
            listOf(release.version, release.code, release.url, release.sha256, release.size))
        assertNull(select(app, code = 5))
        assertNull(select(app, code = 6))
    }

    @Test fun picksTheFirstDeviceAbiThenUniversalThenThePlainName() {
        val app = catalogue(asset("android-standard-universal-release.apk"), asset("android-standard-x64-release.apk"),
            asset("android-standard-arm64-release.apk"))
        assertEquals(base + "android-standard-x64-release.apk", select(app, listOf("x86_64", "arm64-v8a"))!!.url)
        assertEquals(base + "android-standard-arm64-release.apk", select(app, listOf("arm64-v8a", "x86_64"))!!.url)
        assertEquals(base + "android-standard-universal-release.apk", select(app, listOf("armeabi-v7a"))!!.url)
        // Without an edition the bare channel name is the last choice.
        assertEquals(base + "android-release.apk", select(catalogue(asset("android-release.apk")), flavor = "")!!.url)
        assertNull(select(catalogue(asset("android-release.apk"))))
    }

    @Test fun refusesAnUntrustedUrl() {
        val name = "android-standard-universal-release.apk"
        for (url in listOf("https://elsewhere.example/apps/app/1.2.3-5/$name", "https://downloads.vendor.example/apps/app/1.2.3-4/$name"))
            assertEquals("Untrusted URL", assertThrows(IllegalArgumentException::class.java) { select(catalogue(asset(name, url = url))) }.message)
        // Every address the updater opens: no port, so the stand-in server must listen on 443.
        Release.requireTrustedUrl("https://downloads.vendor.example/api/v1/app.json")
        assertThrows(IllegalArgumentException::class.java) { Release.requireTrustedUrl("https://downloads.vendor.example:443/api/v1/app.json") }
    }

    @Test fun refusesBadIntegrityData() {
        val name = "android-standard-universal-release.apk"
        for (bad in listOf(asset(name, sha256 = hash.drop(1)), asset(name, size = 0), asset(name, size = (1L shl 30) + 1)))
            assertEquals("Invalid integrity metadata", assertThrows(IllegalArgumentException::class.java) { select(catalogue(bad)) }.message)
    }
}
