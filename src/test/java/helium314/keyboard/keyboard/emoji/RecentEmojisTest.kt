/*
 * Tests RecentEmojis as a most-recent-first list capped at 80 entries. Adding 81 distinct emoji
 * drops the oldest one, adding an emoji that is already listed moves it to the front without
 * growing the list, and entries can be removed by code point or by string. A stored value that is
 * not valid JSON reads back as an empty list.
 */
package helium314.keyboard.keyboard.emoji

import androidx.core.content.edit
import helium314.keyboard.latin.LatinIME
import helium314.keyboard.latin.utils.prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentEmojisTest {
    @Test fun keepsTheNewestEightyFirst() {
        // The created service supplies the prefs that the last step writes a broken value into.
        val ime = Robolectric.buildService(LatinIME::class.java).create().get()
        // 81 consecutive code points starting at U+1F600, one more than the cap.
        val emojis = (0 until 81).map { String(Character.toChars(0x1F600 + it)) }
        RecentEmojis.clear()
        emojis.forEach(RecentEmojis::add)
        // emojis[0], the oldest, has been dropped, and the newest comes first.
        assertEquals(emojis.drop(1).reversed(), RecentEmojis.get())
        RecentEmojis.addCodepoint(0x1F605) // already there: moves to the front
        // 0x1F605 is emojis[5], so re-adding it puts it before emojis[80] while the size stays at
        // 80.
        assertEquals(listOf(emojis[5], emojis[80], emojis[79]), RecentEmojis.get().take(3))
        assertEquals(80, RecentEmojis.get().size)
        RecentEmojis.removeCodepoint(0x1F605)
        RecentEmojis.remove(emojis[80])
        assertEquals(emojis.drop(1).reversed() - emojis[80] - emojis[5], RecentEmojis.get())
        RecentEmojis.clear()
        assertEquals(emptyList<String>(), RecentEmojis.get())
        // A JSON array that is cut off; get must give an empty list, not throw.
        ime.prefs().edit { putString("recent_emojis", "[\"\uD83D\uDE00\",") }
        assertEquals(emptyList<String>(), RecentEmojis.get())
    }
}
