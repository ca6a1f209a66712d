/*
 * Checks M3uParser's string parsing and name folding against literal playlists. The first test
 * mixes \r\n and \n line endings and puts a blank line before the URL. It expects every #EXTINF,
 * #KODIPROP and #EXTVLCOPT value to land in one Channel, in constructor order. The second test
 * expects URLs with no pending #EXTINF to be skipped, an #EXTINF with no URL to be dropped along
 * with its options, and a missing or empty name to read as "Unknown".
 */
package com.privonia.hdtv

import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {

    @Test
    fun entryCarriesEveryField() {
        val channels = M3uParser.parseFromString(
            "#EXTM3U\r\n" +
                "#EXTINF:-1 tvg-logo=\"http://logo/a.png\" group-title=\"Sport\",Sport One\r\n" +
                "#KODIPROP:inputstream.adaptive.manifest_type=mpd\n" +
                "#KODIPROP:inputstream.adaptive.license_type=clearkey\n" +
                "#KODIPROP:inputstream.adaptive.license_key=ab12:cd34=\n" +
                "#EXTVLCOPT:HTTP-User-Agent=Agent/1\n" +
                "#EXTVLCOPT:http-referrer=http://ref/\n" +
                "\n" +
                "http://host/sport.mpd\r\n"
        )
        assertEquals(
            listOf(
                Channel(
                    "Sport One", "http://logo/a.png", "http://host/sport.mpd", "Sport", "Agent/1",
                    "http://ref/", "mpd", "clearkey", "ab12:cd34="
                )
            ),
            channels
        )
    }

    @Test
    fun commentedRulesHold() {
        val channels = M3uParser.parseFromString(
            """
            http://orphan/before
            #EXTINF:-1,First
            #EXTVLCOPT:http-user-agent=Dropped
            #EXTINF:-1 group-title="G",Second
            http://host/second
            http://orphan/after
            #EXTINF:-1 tvg-logo="x"
            http://host/noname
            #EXTINF:-1,
            http://host/trailing-comma
            """.trimIndent()
        )
        // First is lost because a second #EXTINF arrives before any URL; "Second" keeps its own
        // group.
        assertEquals(listOf("Second", "Unknown", "Unknown"), channels.map { it.name })
        // The user agent given under First does not carry over to Second.
        assertEquals(null, channels[0].userAgent)
        assertEquals("G", channels[0].group)
        assertEquals(listOf("http://host/second", "http://host/noname", "http://host/trailing-comma"), channels.map { it.url })
    }

    @Test
    fun normalizeForMatchFoldsNames() {
        // The accent is folded, the hyphen becomes a space, the double space collapses, the '!'
        // disappears and the result is lower-cased.
        assertEquals("cafe tv hd", M3uParser.normalizeForMatch("Café-TV  HD!"))
        // A name with no Latin letters folds to the empty string.
        assertEquals("", M3uParser.normalizeForMatch("Телеканал"))
    }
}
