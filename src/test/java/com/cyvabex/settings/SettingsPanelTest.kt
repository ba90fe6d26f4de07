package com.cyvabex.settings

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.tv.material3.Text
import androidx.work.WorkManager
import com.cyvabex.StandInRule
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.home.HomeViewModel
import com.cyvabex.ui.settings.SettingsScreen
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A TV screen, so each option row fits its width.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class SettingsPanelTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(SignedInCatalogue(standIn)).around(compose)

    @After
    fun close() {
        scenario?.close()
    }

    private lateinit var navController: NavHostController
    private val prefs get() = standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)

    @Before
    fun showPanel() {
        scenario = launchWith {
            val nav = rememberNavController()
            navController = nav
            NavHost(nav, startDestination = "settings") {
                composable("settings") { SettingsScreen(nav) }
                composable("login") { Text("Pantalla de login") }
                composable("home") {
                    val home: HomeViewModel = hiltViewModel()
                    val categories by home.liveCategories.collectAsState()
                    Text("Inicio: " + categories.joinToString { it.categoryName })
                }
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Usuario: cliente")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun show(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    }

    @Test
    fun aCategoryHiddenHereLeavesHomesList() {
        show("Noticias")
        compose.onNodeWithText("Noticias").performClick()
        compose.runOnUiThread { navController.navigate("home") }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Inicio: Deportes", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Noticias", substring = true).assertDoesNotExist()
    }

    @Test
    fun theRightPinUnlocksAdultCategoriesAndAWrongOneDoesNot() {
        show("Noticias")
        compose.onNodeWithText("Adultos +18", substring = true).assertDoesNotExist()

        show("Desbloquear contenido adulto")
        compose.onNodeWithText("Desbloquear contenido adulto").performClick()
        compose.onNodeWithText("PIN").performTextInput("1234")
        compose.onNodeWithText("Aceptar").performClick()
        compose.onNodeWithText("PIN incorrecto").assertExists()
        compose.onNodeWithText("Adultos +18", substring = true).assertDoesNotExist()

        compose.onNodeWithText("Cancelar").performClick()
        show("Desbloquear contenido adulto")
        compose.onNodeWithText("Desbloquear contenido adulto").performClick()
        compose.onNodeWithText("PIN").performTextInput("0000")
        compose.onNodeWithText("Aceptar").performClick()
        show("Adultos +18")
        compose.onNodeWithText("Adultos +18", substring = true).assertExists()
    }

    @Test
    fun choosingAnIntervalReschedulesTheSyncWorker() {
        show("Cada 24 h")
        compose.onNodeWithText("Cada 24 h").performClick()
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            WorkManager.getInstance(standIn.app).getWorkInfosForUniqueWork("ContentSyncWorker").get()
                .any { it.periodicityInfo?.repeatIntervalMillis == TimeUnit.HOURS.toMillis(24) }
        }
        assertEquals(24, CategoryPreferencesRepository(prefs).getAutoUpdateInterval())
    }

    @Test
    fun choosingVlcForLiveTvStoresThePreference() {
        show("TV en vivo")
        // The live row comes first, then the movies and series row.
        compose.onAllNodesWithText("VLC")[0].performClick()
        compose.waitForIdle()
        assertEquals("VLC", CategoryPreferencesRepository(prefs).livePlayerEngine)
    }

    @Test
    fun logoutReturnsToLoginAndUnlinksTheDevice() {
        compose.onNodeWithText("Cerrar sesión").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Pantalla de login")).fetchSemanticsNodes().isNotEmpty() }
        // The device's document goes back to anonymous and loses its account.
        val device = standIn.backend.document("users_by_device/${standIn.deviceId}")
        assertEquals(true, device?.get("isAnonymous"))
        assertFalse(device!!.containsKey("xtreamUsername"))
    }

    @Test
    fun theOfferedUpdateDownloadsAndStartsTheInstaller() {
        show("Descargar e instalar")
        compose.onNodeWithText("Descargar e instalar").performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(standIn.app as Application).peekNextStartedActivity() != null }

        val intent = shadowOf(standIn.app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.cyvabex.fileprovider", intent.data?.authority)
        assertEquals(262144L, File(standIn.app.cacheDir, "update.apk").length())
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Descargando", substring = true)).fetchSemanticsNodes().isEmpty() }
    }
}
