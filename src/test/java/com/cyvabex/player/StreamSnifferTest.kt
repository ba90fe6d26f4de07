package com.cyvabex.player

import com.cyvabex.StandInRule
import com.cyvabex.util.StreamSniffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamSnifferTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * runBlocking waits for the suspend call to finish, so each assertion compares the final
     * resolved URL.
     */
    private fun resolve(url: String) = runBlocking { StreamSniffer.sniffAndResolveUrl(url) }

    @Test
    fun contentTypeDecidesThenTheExtension() {
        val live = "${standIn.backend.baseUrl}/live/cliente/cliente123"
        assertEquals("$live/102.m3u8", resolve("$live/102"))   // HLS playlist
        assertEquals("$live/106", resolve("$live/106"))        // MPEG-TS stays bare
        val movie = "${standIn.backend.baseUrl}/movie/cliente/cliente123/202.mkv"
        assertEquals(movie, resolve(movie))                    // a known container
        assertEquals("$movie?t=1", resolve("$movie?t=1"))      // a video type keeps its URL
        assertEquals("http://127.0.0.1:9/live/a/b/7.m3u8", resolve("http://127.0.0.1:9/live/a/b/7"))  // no answer: treated as HLS
    }
}
