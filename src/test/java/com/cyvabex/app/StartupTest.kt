package com.cyvabex.app

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.MainUiState
import com.cyvabex.ui.MainViewModel
import com.google.firebase.Timestamp
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start-up as a user sees it: intro, remote config, the device's status, then login or home.
 */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private val mainViewModel: MainViewModel
        get() {
            var viewModel: MainViewModel? = null
            scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
            return viewModel!!
        }
    private val sessionPrefs get() = standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)

    @Test
    fun freshDeviceGetsTrialAndOpensHome() {
        launch()
        waitForText("Tv Vivo")
        val doc = standIn.backend.document("users_by_device/${standIn.deviceId}")
        assertEquals(true, doc?.get("isAnonymous"))
        assertNotNull(doc?.get("trialStartedAt"))
        // the demo account, validated on the configured servers, is the session
        assertEquals("demo", sessionPrefs.getString("username", null))
    }

    @Test
    fun trialSwitchedOffSendsFreshDeviceToLogin() {
        standIn.backend.remoteConfig["trial_status"] = "0"
        launch()
        waitForText("Ingresar")
        assertEquals(MainUiState.Success("login"), mainViewModel.uiState.value)
    }

    @Test
    fun elapsedTrialSendsDeviceToLogin() {
        val started = Timestamp(Date(System.currentTimeMillis() - 5 * 3_600_000L))
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}", mapOf("isAnonymous" to true, "trialStartedAt" to started))
        launch()
        waitForText("Ingresar")
        assertEquals(MainUiState.Success("login"), mainViewModel.uiState.value)
    }

    @Test
    fun unreachableConfigShowsErrorUntilRetrySucceeds() {
        standIn.backend.available = false
        launch()
        waitForText("Reintentar")
        standIn.backend.available = true
        compose.onNodeWithText("Reintentar").performClick()
        waitForText("Tv Vivo")
    }

    @Test
    fun fullAccountFailsOverToAWorkingServer() {
        standIn.signIn("cliente", "cliente123")
        val dead = "${standIn.backend.baseUrl}/fuera-de-servicio"
        sessionPrefs.edit().putString("server_url", dead).commit()
        launch()
        waitForText("Tv Vivo")
        assertEquals(standIn.backend.baseUrl, sessionPrefs.getString("server_url", null))
    }
}
