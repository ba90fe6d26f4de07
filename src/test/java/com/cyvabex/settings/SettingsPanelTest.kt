package com.cyvabex.settings

import android.app.Application
import android.content.Intent
import androidx.work.WorkManager
import com.cyvabex.StandInRule
import com.cyvabex.click
import com.cyvabex.type
import com.cyvabex.data.repository.CategoryPreferencesRepository
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A TV screen, so each option row fits its width.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class SettingsPanelTest {
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }
    private var settings = 0

    /** A device signed in for the first time: the app's first sync, then Ajustes. */
    private fun openSettings() {
        standIn.signIn("cliente", "cliente123")
        standIn.launch()
        standIn.menu("Ajustes")
        standIn.node("Usuario: cliente")
        settings = standIn.list("Cerrar sesión")
    }

    /** Scrolls the settings list to the row showing [text]. */
    private fun show(text: String) = standIn.scrollTo(text, settings)

    @Test
    fun theFirstSyncsCategoriesAndKaraokeAreListed() {
        openSettings()
        show("Mostrar Karaoke")
        show("Eventos Deportivos")
        standIn.node("Noticias")
    }

    @Test
    fun aCategoryHiddenHereLeavesHomesListOnTheNextStart() {
        openSettings()
        show("Noticias")
        standIn.node("Noticias").click()
        standIn.launch()
        standIn.node("Eventos Deportivos")
        assertFalse(standIn.shown("Noticias"))
    }

    @Test
    fun theRightPinUnlocksAdultCategoriesAndAWrongOneDoesNot() {
        openSettings()
        show("Noticias")
        assertFalse(standIn.shown("Adultos +18", substring = true))

        show("Desbloquear contenido adulto")
        standIn.node("Desbloquear contenido adulto").click()
        standIn.node("PIN").type("1234")
        standIn.node("Aceptar").click()
        standIn.node("PIN incorrecto")
        assertFalse(standIn.shown("Adultos +18", substring = true))

        standIn.node("Cancelar").click()
        show("Desbloquear contenido adulto")
        standIn.node("Desbloquear contenido adulto").click()
        standIn.node("PIN").type("0000")
        standIn.node("Aceptar").click()
        show("Adultos +18")
    }

    @Test
    fun choosingAnIntervalReschedulesTheSyncWorker() {
        openSettings()
        show("Cada 24 h")
        standIn.node("Cada 24 h").click()
        standIn.waitFor {
            WorkManager.getInstance(standIn.app).getWorkInfosForUniqueWork("ContentSyncWorker").get()
                .any { it.periodicityInfo?.repeatIntervalMillis == TimeUnit.HOURS.toMillis(24) }
        }
        assertEquals(24, CategoryPreferencesRepository(standIn.prefs).getAutoUpdateInterval())
    }

    @Test
    fun choosingVlcForLiveTvStoresThePreference() {
        openSettings()
        show("TV en vivo")
        // The live row comes first, then the movies and series row.
        standIn.node("VLC").click()
        standIn.waitFor { CategoryPreferencesRepository(standIn.prefs).livePlayerEngine == "VLC" }
    }

    @Test
    fun logoutReturnsToLoginAndUnlinksTheDevice() {
        openSettings()
        // Opening Ajustes checks the account again (the fourth check, after the start's, home's and
        // Ajustes' own), and its answer stores the session: a logout before it lands is undone by
        // it and the device logs in again. The viewer waits for that answer.
        val checks = { standIn.backend.requestLog.count { it == "GET /player_api.php?username=cliente&password=cliente123 200" } }
        standIn.waitFor { checks() >= 4 && !standIn.calling() }
        standIn.node("Cerrar sesión").click()
        standIn.node("Ingresar")
        // The device's document goes back to anonymous and loses its account.
        val device = standIn.backend.document("users_by_device/${standIn.deviceId}")
        assertEquals(true, device?.get("isAnonymous"))
        assertFalse(device!!.containsKey("xtreamUsername"))
    }

    @Test
    fun theOfferedUpdateDownloadsAndStartsTheInstaller() {
        standIn.backend.remoteConfig["latest_version_code"] = "2"
        openSettings()
        standIn.node("Más tarde").click()
        show("Descargar e instalar")
        standIn.node("Descargar e instalar").click()
        standIn.waitFor { shadowOf(standIn.app as Application).peekNextStartedActivity() != null }

        val intent = shadowOf(standIn.app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.cyvabex.fileprovider", intent.data?.authority)
        assertEquals(262144L, File(standIn.app.cacheDir, "update.apk").length())
        standIn.waitFor { !standIn.shown("Descargando", substring = true) }
    }
}
