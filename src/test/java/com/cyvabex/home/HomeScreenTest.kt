/*
 * Drives the home screen of a signed-in device on a 960 by 540 landscape screen. Tests cover the
 * side menu, the live panel, favourites by long press, Historial's recent row, the
 * exclusive-events modal, the trial countdown, the subscription warning, the update offer and
 * search. Most start with openHome, which signs in before launch. Server documents, remote config
 * and preferences are set before launch so start-up reads them. Checks are made on shown text, the
 * server's request log and stored documents.
 */
package com.cyvabex.home

import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.cyvabex.StandInRule
import com.cyvabex.click
import com.cyvabex.focus
import com.cyvabex.texts
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.session.SessionManager
import com.google.firebase.Timestamp
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomeScreenTest {
    @get:Rule
    val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    /**
     * Forwards to the rule's node lookup, with last and substring defaulting to false.
     */
    private fun node(text: String, last: Boolean = false, substring: Boolean = false) = standIn.node(text, last, substring)

    /** A signed-in device starting the app; its first sync fills the catalogue. */
    private fun openHome(username: String = "cliente", password: String = "cliente123") {
        standIn.signIn(username, password)
        standIn.launch()
    }

    @Test
    fun menuSwitchesSections() {
        openHome()
        node("Noticias")
        node("Cine").click()
        node("Acción")
        node("Series").click()
        node("Risas en Familia")
        node("Buscar").click()
        node("Buscar películas, series o canales")
        // Without the preference the Karaoke entry stays hidden.
        assertFalse(standIn.shown("Karaoke"))
    }

    @Test
    fun karaokeEntryShowsWhenEnabledAndTheCatalogueHasKaraoke() {
        // The preference is written before launch; the test then expects the Karaoke entry.
        CategoryPreferencesRepository(standIn.prefs).isKaraokeEnabled = true
        openHome()
        node("Karaoke")
    }

    @Test
    fun livePanelListsCategoriesAndOpensAChannelFullscreen() {
        openHome()
        node("Noticias")
        node("Eventos Deportivos")
        // The adult category is not listed in the live panel.
        assertFalse(standIn.shown("Adultos +18"))
        node("Deportes Total HD").click()
        // Clicking the channel probes its stream with a HEAD request on the live URL of 102.
        standIn.waitFor { standIn.requested("HEAD /live/cliente/cliente123/102 200") }
    }

    @Test
    fun longPressAndCentreMakeAFavouriteShownInFavoritos() {
        openHome()
        // The rows are built again when the first sync ends; press and release must reach one card.
        standIn.waitForHome()
        node("Cine").click()
        node("Acción")
        // Focus, not click: a click would open the details, and the long press acts on the focused
        // card.
        node("El Último Guardián", last = true).focus()
        standIn.waitForFocus("El Último Guardián")
        // Held until the long press is taken; the release confirms it.
        standIn.key(KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_DPAD_CENTER))
        standIn.waitFor { ShadowToast.showedToast("Añadido a Favoritos") }
        standIn.key(KeyEvent(KeyEvent.ACTION_UP, KEYCODE_DPAD_CENTER))
        node("Favoritos").click()
        node("Peliculas Favoritas")
        node("El Último Guardián")
    }

    @Test
    fun aChannelThePlayerRecordedShowsInHistorialsRecentRow() {
        // The history document is keyed by channel id 102 and dated now, before launch, so
        // Historial finds it.
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}/history/102", mapOf("id" to "102", "title" to "Deportes Total HD",
            "imageUrl" to "", "type" to "live", "watchedAt" to Timestamp.now()))
        openHome()
        standIn.menu("Historial")
        node("TV en Vivo Reciente")
        node("Deportes Total HD")
    }

    @Test
    fun anExclusiveEventPlaysFromTheModalAndBackReopensIt() {
        openHome()
        node("EVENTOS EXCLUSIVOS").click()
        node("Clásico Europeo")
        node("Gran Final en Exclusiva").click()
        // The exclusive event is played with the demo account's path, not the signed-in user's.
        standIn.waitFor { standIn.requested("HEAD /live/demo/demo2024/103.m3u8 200") }
        // The modal is gone while the event plays; back brings it back.
        assertFalse(standIn.shown("Clásico Europeo"))
        standIn.back()
        node("Clásico Europeo")
    }

    @Test
    fun theTrialCountdownReachingZeroLogsOutToLogin() {
        // A trial device as start-up leaves it, with 30 s of its trial_time (4 h) left.
        val started = Timestamp(Date(System.currentTimeMillis() - 4 * 3_600_000L + 30_000))
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}", mapOf("isAnonymous" to true, "trialStartedAt" to started))
        // Demo credentials with isDemo true make this a trial session.
        SessionManager(standIn.prefs).saveCredentials(standIn.backend.baseUrl, "demo", "demo2024", isDemo = true)
        standIn.launch()
        // Under a minute remains, so only the prefix is matched, whatever the seconds.
        node("Prueba: 00:00:", substring = true)
        node("Ingresar")
        // The saved username is gone after the logout.
        assertEquals(null, standIn.prefs.getString("username", null))
        // The device document stays marked anonymous.
        assertEquals(true, standIn.backend.document("users_by_device/${standIn.deviceId}")?.get("isAnonymous"))
    }

    @Test
    fun anAccountEndingWithinTheAlertDaysIsWarned() {
        openHome("porvencer", "porvencer123")
        // The header text is matched exactly, two spaces and a bullet included.
        node("porvencer  •  Active")
        node("Tu suscripción vence pronto")
    }

    @Test
    fun aHigherVersionIsOfferedAndAMissingFileEndsTheDownload() {
        standIn.backend.remoteConfig["latest_version_code"] = "2"
        // The APK path names a file the server lacks, so the download fails.
        standIn.backend.remoteConfig["update_apk_url"] = "{backend}/files/missing.apk"
        openHome()
        node("Actualización disponible")
        node("Actualizar").click()
        node("No se pudo descargar la actualización.")
        node("OK").click()
        standIn.waitFor { !standIn.shown("No se pudo descargar la actualización.") }
    }

    @Test
    fun noUpdateIsOfferedForTheInstalledVersion() {
        openHome()
        node("Deportes Total HD")
        // Three seconds pass before the check, so an update offer would have had time to show.
        standIn.watch(3)
        assertFalse(standIn.shown("Actualización disponible"))
    }

    @Test
    fun searchFindsAMovieByPartOfItsTitleAndOpensItsDetails() {
        openHome()
        standIn.waitForHome()
        node("Buscar").click()
        // The search field is the node that offers a SetText action.
        standIn.waitFor { standIn.nodes().any { SemanticsActions.SetText in it.config } }
        // Taking the action itself lets the test set the field's whole text directly.
        val setText = standIn.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!
        // "no", then "noc" before the first search has answered: only the second one's results show.
        setText(AnnotatedString("no"))
        setText(AnnotatedString("noc"))
        node("Noche de Risas")
        standIn.watch(1)
        // Exactly one card: results of the first search did not add a second copy.
        assertEquals(1, standIn.nodes().count { "Noche de Risas" in it.texts() })
        // "guard" matches "Guardián" inside the title despite the capital G.
        setText(AnnotatedString("guard"))
        node("El Último Guardián").click()
        node("Director: Ana Ruiz")
    }
}
