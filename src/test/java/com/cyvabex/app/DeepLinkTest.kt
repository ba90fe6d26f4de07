package com.cyvabex.app

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import com.cyvabex.StandInRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Watch Next rows open the app with cyvabex://player/<contentId>; the movie then plays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class DeepLinkTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun movieDeepLinkPlaysThatMovie() {
        standIn.signInWithCatalogue()
        standIn.useExoPlayerForVod()
        standIn.launch("cyvabex://player/movie_202")
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/202.mkv 200") }
        // The first key shows the controls with the movie's title.
        standIn.press(KEYCODE_DPAD_CENTER)
        standIn.node("Noche de Risas")
    }
}
